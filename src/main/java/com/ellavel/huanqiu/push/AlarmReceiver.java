/*
 * Handles the weekly reminder alarm broadcast. When both ClientInfo flags hold, it posts a
 * notification whose intent opens InitActivity with the "AlarmReceiver" extra set. The
 * notification goes through PushReceiver's shared static manager and its setNotiActivity helper.
 */
package com.ellavel.huanqiu.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellavel.dao.ClientInfo;
import com.obtelix.R;
import com.obtelix.ui.InitActivity;
import com.utils.cache.PerfHelper;

/** 每周提醒：ClientInfo.setAlarmTime 设置的闹铃到时，发出打开客户端的通知 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Preferences are loaded before the flags below are checked, because this receiver can run
		// while no activity of the app exists.
		PerfHelper.getPerferences(context);
		// Both isAlert and isMax must be true; otherwise no notification is posted.
		if (!ClientInfo.isAlert() || !ClientInfo.isMax()) {
			return;
		}
		Intent i = new Intent(context, InitActivity.class);
		i.putExtra("AlarmReceiver", true);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The manager is a static field of PushReceiver, so it is filled here if nothing else has
		// filled it yet, before setNotiActivity uses it.
		if (PushReceiver.m_NotificationManager == null) {
			PushReceiver.m_NotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		PushReceiver.setNotiActivity(PushReceiver.taskName, PushReceiver.TO_DO_TASK, R.drawable.ic_push,
				context.getString(R.string.app_name), context.getString(R.string.alarm_content), i, context, true);
	}
}
