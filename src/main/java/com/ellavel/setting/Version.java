/*
 * About screen showing the app name and version, with a check button. The button calls
 * ClientInfo.check_update on a background thread and posts the result back through a Handler made
 * on the UI thread. show turns that result into a toast or an update prompt. askUpdate is static
 * so other screens can show the same dialog.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.Utils;

/**
 * 关于：应用名、版本号，检查更新
 */
public class Version extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about);
		((TextView) findViewById(R.id.version_name)).setText(getString(R.string.app_name) + " "
				+ ShareApplication.shaer.getVersionName());
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.version_check).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check();
			}
		});
	}

	void check() {
		// Created on the UI thread, so the posted show runs there and may touch views.
		final Handler h = new Handler();
		new Thread() {
			public void run() {
				com.ellavel.huanqiu.push.Version v = null;
				try {
					v = ClientInfo.check_update(FinalVariable.pid);
				} catch (Exception e) {
					// On any exception v stays null, which show reports as a network error.
					e.printStackTrace();
				}
				// Copied to a final local so the inner Runnable can capture it.
				final com.ellavel.huanqiu.push.Version ver = v;
				h.post(new Runnable() {
					public void run() {
						show(ver);
					}
				});
			}
		}.start();
	}

	void show(final com.ellavel.huanqiu.push.Version v) {
		if (v == null) {
			Utils.showToast(R.string.network_error);
		} else if ("1".equals(v.available)) {
			askUpdate(this, v.alert, v.update_url);
		} else {
			Utils.showToast(R.string.version_newest);
		}
	}

	/** 新版本提示：message，"更新"打开下载地址 url，"以后再说"关闭（关于页的检查和主界面的每日提醒） */
	public static void askUpdate(final Activity a, String message, final String url) {
		new AlertDialog.Builder(a).setMessage(message)
				.setPositiveButton(R.string.version_update, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						// Opens the download url in whatever app handles ACTION_VIEW for it.
						a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.version_later, null).show();
	}
}
