/*
 * Helpers tied to the application object ShareApplication.shaer: toasts that any thread may
 * request, which run on the main thread through h, and a connectivity check.
 */
package com.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;

public class Utils {
	/**
	 * Must be set before any showToast call, because both overloads post through it.
	 */
	public static Handler h;// 主线程handler
	public static ProgressDialog mypDialog;

	public static void showToast(final int res) {
		// Resolves the string resource through ShareApplication.shaer, then posts like the String
		// overload.
		showToast(ShareApplication.shaer.getString(res));
	}

	// 任何线程都可调用
	public static void showToast(final String text) {
		h.post(new Runnable() {
			public void run() {
				Toast.makeText(ShareApplication.shaer, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static boolean isNetworkAvailable(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both give false.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
