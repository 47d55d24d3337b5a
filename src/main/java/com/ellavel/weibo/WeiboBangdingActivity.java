/*
 * Loads the page from extra m_mainurl in a WebView with JavaScript on and inspects each URL the
 * page navigates to. When the action query parameter equals callback, it stores sname, userid and
 * username as a WeiboUserInfor in table weibobind, shows a toast and closes the screen.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.utils.Utils;
import com.utils.cache.DBHelper;

/**
 * 账号绑定：在网页中打开绑定页 "m_mainurl"。登录成功后绑定页转到回调
 * api_v2.php?action=callback&sname=..&userid=..&username=..，此处把该账号记入数据库后关闭。
 */
public class WeiboBangdingActivity extends Activity {
	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		web = new WebView(this);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the callback URL; false lets
				// ordinary pages load.
				return callback(url);
			}
		});
		web.loadUrl(getIntent().getStringExtra("m_mainurl"));
	}

	boolean callback(String url) {
		Uri u = Uri.parse(url);
		// Any other URL loads normally, including one with no action parameter.
		if (!"callback".equals(u.getQueryParameter("action")))
			return false;
		WeiboUserInfor info = new WeiboUserInfor();
		info.sname = u.getQueryParameter("sname");
		info.userid = u.getQueryParameter("userid");
		info.username = u.getQueryParameter("username");
		DBHelper.getDBHelper().insertObject(info, "weibobind");
		Utils.showToast("绑定成功");
		finish();
		return true;
	}
}
