/*
 * Settings screen base. onCreate fills data through initdata, then lets the subclass build the
 * list in findview, which is expected to set adapter. onResume refreshes that adapter after
 * returning from a sub-screen.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.ellavel.R;
import com.ellavel.setting.SetListAdapter;

/**
 * 设置：标题栏common_title_left和列表set_main_ListView，行由子类的data给出
 */
public abstract class AbsSettingActivity extends Activity {
	public Object[][] data;
	public ListView listView;
	public SetListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_main);
		// initdata runs first so findview can build its adapter from data; leaving adapter null
		// just skips the refresh in onResume.
		initdata();
		findview();
	}

	/** 子类在这里给出data */
	public void initdata() {
	}

	public abstract void findview();

	@Override
	protected void onResume() {
		super.onResume();
		// 从自定义栏目、字号等界面返回后行内容重新显示
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
