/*
 * Settings screen: initdata hands the row table data1 to the base class, and findview shows it
 * through SetListAdapter. Before leaving through the title's left control, and on any key press,
 * the result is set to code 1 with the launching intent, which MainActivity receives in
 * onActivityResult.
 */
package com.obtelix.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.ellavel.setting.FeedBack;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.ui.AbsSettingActivity;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.obtelix.R;
import com.obtelix.adapter.SetListAdapter;

/** 设置 */
public class SettingActivity extends AbsSettingActivity {
	/**
	 * SetListAdapter reads each row. Rows with a class at index 4 refer to the screen for that
	 * entry, while rows starting with 3 hold a preference key there; "earth_open" is the key
	 * MainActivity reads to choose the part 5 fragment.
	 */
	Object[][] data1 = { { 0, "自定义", 0, 0, 1, 0 }, { 0, "自定义", 0, "1", ZiDingYiAvtivity.class, R.drawable.setting_listbg_top },
			{ 0, "自定义", 0, "1", ZiDingYiAvtivity.class, R.drawable.setting_listbg_below },

			{ 0, "用户", 0, 0, 1, 0 }, { 0, "我的收藏", 0, "1", FavoritesActivity.class, R.drawable.setting_listbg_top },
			{ 0, "账号管理", 0, "1", WeiboGuanliActivity.class, R.drawable.setting_listbg_center },
			{ 0, "字号调整", 1, "1", TextSize.class, R.drawable.setting_listbg_center },
			{ 0, "用户反馈", 0, "1", FeedBack.class, R.drawable.setting_listbg_below },

			{ 0, "客户端设置", 0, 0, 1, 0 },
			{ 0, "清除缓存", 0, "0", "0", R.drawable.setting_listbg_top }, { 3, "推送通知", 1, "0", "push_switcher", R.drawable.setting_listcenter_n, 0 },
			{ 3, "打开3D模式目前只支持4.0及其版本以上", 1, "0", "earth_open", R.drawable.setting_listbelow_n, 0 },

			{ 0, "其他", 0, 0, 1, 0 },
			{ 0, "关于我们", 0, "1", Version.class, R.drawable.setting_listbg_dan }, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.findViewById(R.id.common_title_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(1, getIntent());
				finish();
			}
		});
	}

	@Override
	public void initdata() {
		super.initdata();
		// findview builds the adapter from data, so this assignment has to happen first.
		data = data1;
	}

	@Override
	public void findview() {
		listView = (ListView) findViewById(R.id.set_main_ListView);
		adapter = new SetListAdapter(this, data, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		setResult(1, getIntent());
		return super.onKeyDown(keyCode, event);
	}
}
