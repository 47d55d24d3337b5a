/*
 * Keeps one cache per unique name. Each cache has an in-memory LruCache of decoded bitmaps,
 * bounded by their byte size, and a directory under FileUtils.sdPath where ImageFetcher stores
 * downloads. findOrCreateCache returns the shared instance, and get, put and file serve classes in
 * this package.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：内存（LruCache）和 FileUtils.sdPath 下的目录
 */
public class ImageCache {
	public static class ImageCacheParams {
		String uniqueName;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	/**
	 * Guarded by the synchronized findOrCreateCache.
	 */
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private final LruCache<String, Bitmap> mem;
	final File dir;

	private ImageCache(ImageCacheParams p) {
		dir = new File(FileUtils.sdPath + p.uniqueName);
		// Capacity is counted in bytes, because sizeOf returns row bytes times height; for example
		// a 512x512 ARGB_8888 bitmap is 2048*512 = 1 MiB, so four of them fit.
		mem = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			protected int sizeOf(String k, Bitmap b) {
				return b.getRowBytes() * b.getHeight();
			}
		};
	}

	/** 同名缓存只建一个 */
	public static synchronized ImageCache findOrCreateCache(Context c, ImageCacheParams p) {
		ImageCache ic = caches.get(p.uniqueName);
		if (ic == null) {
			ic = new ImageCache(p);
			caches.put(p.uniqueName, ic);
		}
		return ic;
	}

	Bitmap get(String url) {
		return mem.get(url);
	}

	void put(String url, Bitmap b) {
		mem.put(url, b);
	}

	File file(String url) {
		// The file name comes from the url through FileUtils.converPathToName.
		return new File(dir, FileUtils.converPathToName(url));
	}
}
