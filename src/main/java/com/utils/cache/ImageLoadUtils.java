/*
 * Downloads images over HTTP into files under FileUtils.sdPath and reuses files that are already
 * present. The work runs on a shared pool of three threads, which ImageWorker also uses.
 * downloadFile decodes the file and sends it to the caller's Handler as message 10005 carrying a
 * DataTransport. download is the fetch step that ImageFetcher uses too.
 */
package com.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 图片下载到 FileUtils.sdPath + "image/"，完成后把 DataTransport(url, bit) 发给handler（what 10005）
 */
public class ImageLoadUtils {
	// 没有图片时的默认背景
	public static Bitmap bg = BitmapFactory.decodeResource(ShareApplication.shaer.getResources(), R.drawable.image_bg);
	/**
	 * At most three tasks run at once; others wait in the queue.
	 */
	static final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static void downloadFile(String url, Handler handler) {
		// An empty type adds no prefix to the file name.
		downloadFile(url, "", handler);
	}

	/** type 为文件名前缀，区分同一地址的不同尺寸 */
	public static void downloadFile(final String url, final String type, final Handler handler) {
		pool.execute(new Runnable() {
			public void run() {
				try {
					// type prefixes the file name, so one url with different types is kept in
					// separate files.
					File f = new File(FileUtils.sdPath + "image/" + type + FileUtils.converPathToName(url));
					// An existing file is reused without contacting the server.
					if (!f.isFile())
						download(url, f);
					Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
					// A file that cannot be decoded produces no message at all.
					if (b == null)
						return;
					DataTransport dt = new DataTransport();
					dt.url = url;
					dt.bit = new BitmapDrawable(ShareApplication.shaer.getResources(), b);
					// Delivered on the handler's thread, with the DataTransport in obj.
					handler.obtainMessage(10005, dt).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 相对地址以 Urls.main 为前缀 */
	static void download(String url, File f) throws Exception {
		HttpClient client = MySSLSocketFactory.getNewHttpClient();
		try {
			// Addresses that do not start with http get Urls.main in front, so "/img/a.jpg"
			// becomes main + "/img/a.jpg".
			HttpResponse r = client.execute(new HttpGet(url.startsWith("http") ? url : Urls.main + url));
			// Any status other than 200 throws before a file is written.
			if (r.getStatusLine().getStatusCode() != 200)
				throw new Exception("HTTP " + r.getStatusLine().getStatusCode() + " " + url);
			f.getParentFile().mkdirs();
			// Writing to a .tmp file and then renaming it keeps a partly written download from
			// passing the isFile checks.
			File tmp = new File(f.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			r.getEntity().writeTo(out);
			out.close();
			tmp.renameTo(f);
		} finally {
			// Each call builds its own client and shuts its connections down, even when the call
			// fails.
			client.getConnectionManager().shutdown();
		}
	}
}
