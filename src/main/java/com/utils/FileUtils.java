/*
 * Resolves cache paths under sdPath, turns URLs into file names and loads cached images from the
 * image folder. When the external files directory is unavailable, internal storage is used
 * instead.
 */
package com.utils;

import android.graphics.drawable.Drawable;

import com.ellavel.app.ShareApplication;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件缓存，根目录 sdPath（程序的外部文件目录）
 */
public class FileUtils {
	/**
	 * Computed when the class is first used, so ShareApplication.shaer must be set by then.
	 */
	public static String sdPath = getSdPath();

	private static String getSdPath() {
		File f = ShareApplication.shaer.getExternalFilesDir(null);
		if (f == null)
			f = ShareApplication.shaer.getFilesDir();
		return f.getAbsolutePath() + "/";
	}

	// 由url得到缓存文件名
	public static String converPathToName(String url) {
		// Each character other than a letter, digit, dot, underscore or hyphen becomes _, so
		// "a/b?c=1" gives "a_b_c_1". Different URLs can therefore map to the same name.
		return url.replaceAll("[^0-9A-Za-z._-]", "_");
	}

	// path 相对于 sdPath
	public static boolean isFileExist(String path) {
		return new File(sdPath + path).isFile();
	}

	// 读取 image/ 下的图片，不存在时返回null
	public static Drawable getImageSd(String name) throws IOException {
		File f = new File(sdPath + "image/" + name);
		if (!f.isFile())
			return null;
		Drawable d = Drawable.createFromPath(f.getAbsolutePath());
		if (d == null)
			throw new IOException("bad image " + f);
		return d;
	}
}
