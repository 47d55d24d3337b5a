/*
 * Puts bitmaps into ImageViews. A hit in the memory cache is shown at once. On a miss, the
 * subclass's processBitmap runs on ImageLoadUtils.pool, and the result is cached and then posted
 * to the main thread. The wanted map records each view's latest url, so a late result for a reused
 * view is dropped.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步把图片装进ImageView：先查内存缓存，否则在后台取得（processBitmap）
 */
public abstract class ImageWorker {
	protected ImageCache mImageCache;
	private final Handler main = new Handler(Looper.getMainLooper());
	// 每个ImageView最后要求的地址；列表复用view时只显示最后一次的图片
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public void setImageCache(ImageCache cache) {
		mImageCache = cache;
	}

	public void loadImage(Object data, final ImageView imageView) {
		// A null data becomes the key "null".
		final String url = String.valueOf(data);
		Bitmap b = mImageCache.get(url);
		if (b != null) {
			// Clears an older pending url, so that its late result cannot overwrite this hit.
			wanted.remove(imageView);
			imageView.setImageBitmap(b);
			return;
		}
		wanted.put(imageView, url);
		ImageLoadUtils.pool.execute(new Runnable() {
			public void run() {
				final Bitmap bm = processBitmap(url);
				if (bm == null)
					return;
				// Cached even if the view has moved on, so a later request for this url is a
				// memory hit.
				mImageCache.put(url, bm);
				main.post(new Runnable() {
					public void run() {
						// Applied only while this url is still the view's latest request.
						if (url.equals(wanted.get(imageView))) {
							wanted.remove(imageView);
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/** 在后台线程取得图片，失败时返回null */
	protected abstract Bitmap processBitmap(String url);
}
