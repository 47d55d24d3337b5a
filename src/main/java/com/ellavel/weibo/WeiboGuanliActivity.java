/*
 * Shows the account list through WeiboGaunliAdapter and redraws it in onResume. A binding stored
 * by WeiboBangdingActivity therefore appears as soon as that screen closes.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;

/**
 * 账号管理：绑定或解除新浪、腾讯、人人账号
 */
public class WeiboGuanliActivity extends Activity {
	WeiboGaunliAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_guanli);
		adapter = new WeiboGaunliAdapter(this);
		((ListView) findViewById(R.id.weibo_guanli_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从绑定页回来时刷新
		adapter.notifyDataSetChanged();
	}
}
