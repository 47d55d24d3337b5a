/*
 * Startup screen base. On first run it stores the next reminder date and schedules the weekly
 * alarm. initDataUserInfo registers the client and sets up the sections on a worker thread. It
 * then returns to the UI thread either to enter the main screen through begin_StartActivity or to
 * close with a network error toast.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/** 启动页的基类：首次启动设置每周提醒；全屏广告结束时完成注册再进入主界面 */
public abstract class BaseInitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首次启动：记下下次提醒时间并设置每周提醒
		if ("".equals(PerfHelper.getStringData("set_notification_time"))) {
			// Storing the date makes the preference non-empty, so this branch runs only until it
			// has been saved once.
			PerfHelper.setInfo("set_notification_time", ClientInfo.getAlarmDate());
			ClientInfo.setAlarmTime(this, false);
		}
	}

	/** 广告放完时用户还没有注册：注册并初始化栏目，成功后进入主界面，失败则提示网络错误并关闭 */
	public void initDataUserInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ClientInfo.sendClient_UserInfo(FinalVariable.pid, BaseInitActivity.this);
					// Reached only when registration did not throw; an exception from either step
					// goes to the error path instead.
					DBHelper.getDBHelper().initparts();
					// UI work goes through runOnUiThread because this code runs on the worker
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							begin_StartActivity();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
							Utils.showToast(R.string.network_error);
						}
					});
				}
			}
		}).start();
	}

	/** 进入主界面 */
	public abstract void begin_StartActivity();
}
