/*
 * Schedules repeating broadcasts to PushReceiver every 30 minutes from service creation, using
 * elapsed-realtime wake-up alarms so wall-clock changes don't shift them. PushReceiver starts this
 * service on boot, and each alarm broadcast triggers its push check.
 */
package com.ellavel.huanqiu.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void push(){
		Intent intent = new Intent();
		intent.setClass(this, PushReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		long now = SystemClock.elapsedRealtime();// 获取开机到现在的毫秒数,返回系统已经运行的时间的毫秒数
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 每30分钟检查一次推送
		int times = 60 * 30 * 1000;
		// A trigger time of now makes the first check fire immediately.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now, times, sender);
	}
	
	@Override
	public void onCreate() {
		push();
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

}
