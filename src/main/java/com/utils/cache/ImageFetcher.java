/*
 * Supplies ImageWorker's background step: it makes sure the image file is in the cache directory,
 * then decodes it shrunk by a power-of-two sample size.
 */
package com.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 从网络下载图片（存到缓存目录），按size缩小后解码
 */
public class ImageFetcher extends ImageWorker {
	private final int size;

	public ImageFetcher(Context context, int size) {
		this.size = size;
	}

	@Override
	protected Bitmap processBitmap(String url) {
		try {
			// mImageCache must have been set through setImageCache.
			File f = mImageCache.file(url);
			if (!f.isFile())
				ImageLoadUtils.download(url, f);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			// This first pass only reads outWidth and outHeight.
			BitmapFactory.decodeFile(f.getPath(), o);
			o.inSampleSize = 1;
			// Doubles while both dimensions at the next sample size still reach size: a 1600x1200
			// image with size 300 goes 1, 2, 4 (giving 400x300) and stops before 8.
			while (o.outWidth / (o.inSampleSize * 2) >= size && o.outHeight / (o.inSampleSize * 2) >= size)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(f.getPath(), o);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
