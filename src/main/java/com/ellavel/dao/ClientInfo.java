/*
 * Schedules a weekly reminder from stored time strings and sends client requests by HTTP POST.
 * getAlarmDate, isMax and isAlert read and rewrite the Alarmalert, notify and
 * set_notification_time preferences, and getTimeDifference gives the offset that setAlarmTime
 * turns into a repeating AlarmManager broadcast. sendClient_UserInfo stores the server uid in
 * set_user, which check_update and getinfo send with each later request. Feedback and update
 * checks run on their own threads and report through a Handler or SharedPreferences flags.
 */
package com.ellavel.dao;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.info;
import com.ellavel.huanqiu.push.AlarmReceiver;
import com.ellavel.huanqiu.push.Version;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ClientInfo {

	/**
	 * 设置闹铃时间
	 *
	 * @return 返回闹铃时间
	 */
	public static String getAlarmDate() {
		// The result is the date seven days ahead joined with a random evening slot, but both
		// preference keys get today's date with that slot.
		SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
		Date beginDate = new Date();
		Calendar date = Calendar.getInstance();
		date.setTime(beginDate);
		date.set(Calendar.DATE, date.get(Calendar.DATE) + 7);
		Date endDate = beginDate;
		try {
			endDate = dft.parse(dft.format(date.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// nextInt(13) gives 0 to 12, each a five-minute step from 21:00: 0 and 1 need a zero pad
		// (21:00, 21:05), 2 to 11 give 21:10 to 21:55, and 12 would be minute 60, so it becomes
		// 22:00.
		int i = new Random().nextInt(13);
		String time = "";
		if (i == 0 || i==1) {
			time = " 21:0" + i * 5 + ":00";
		} else if (i == 12) {
			time = " 22:00:00";
		} else {
			time = " 21:" + i * 5 + ":00";
		}
		Log.i("xl", "提醒时间" + time);
		PerfHelper.setInfo("Alarmalert", dft.format(new Date()) + time);
		PerfHelper.setInfo("notify", dft.format(new Date()) + time);
		return dft.format(endDate) + time;
	}

	/***
	 *
	 * 设置闹铃时间
	 */
	public static boolean isMax() {
		// Returns true when either setting is missing or the current minute is past the stored
		// alarm, false otherwise; the first two branches below move the stored alarm to today's
		// date, keeping its clock time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		boolean isalert = true;
		String time = PerfHelper.getStringData("Alarmalert");
		String notifiy = PerfHelper.getStringData("set_notification_time");
		if (time == null || "".equals(time))
			return isalert;
		// For a value shaped like getAlarmDate's result, index 10 is the space after the date, so
		// times is the " HH:mm:ss" tail; both stored strings need at least 16 characters for these
		// substrings.
		String times = time.substring(10);
		time = time.substring(0, 16);
		if (notifiy == null || "".equals(notifiy))
			return isalert;
		notifiy = notifiy.substring(0, 16);

		String systemTime = sdf.format(new Date());
		Date end = null;
		Date begin = null;
		Date noti = null;
		try {
			end = sdf.parse(time);
			begin = sdf.parse(systemTime);
			noti = sdf.parse(notifiy);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: alarm 21:15 and now 21:20 on the same day takes the first branch; notification
		// 21:00, alarm 21:15 and now 21:10 take the second and return false.
		if (begin.getTime() > end.getTime()) {
			PerfHelper.setInfo("Alarmalert", systemTime.split(" ")[0] + times);

		} else if (begin.getTime() >= noti.getTime() && begin.getTime() < end.getTime()) {
			PerfHelper.setInfo("Alarmalert", systemTime.split(" ")[0] + times);
			isalert = false;
		} else {
			isalert = false;
		}
		return isalert;
	}

	/***
	 * 设置闹铃
	 * isset是否是手动设置闹铃时间
	 */
	public static void setAlarmTime(Context c, boolean isset) {
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.ellavel.alarm.action");
		intent.setClass(c, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		int interval = 1000 * 3600 * 24 * 7;
		// 获取当前系统时间到下次提醒的间隔时间
		long millisecond = getTimeDifference(isset);
		// A negative offset means the set time already passed, so one week is added: a time two
		// hours ago fires in seven days minus two hours. With no setting the offset is 1992 ms, so
		// the first alarm fires about two seconds from now.
		if (millisecond < 0) {
			millisecond += interval;
		}
		// 以一周为周期重复提醒
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millisecond, interval, sender);
	}

	/***
	 *
	 * 在系统设置闹铃时候是否预警
	 */
	public static boolean isAlert() {
		// Returns true when no notification time is stored, or when it lies a whole number of
		// weeks from the current minute, zero included; Java's remainder keeps the sign, so
		// exactly one week back also gives 0.
		boolean isalert = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String notifiy = PerfHelper.getStringData("set_notification_time");
		if (notifiy == null || "".equals(notifiy))
			return true;
		notifiy = notifiy.substring(0, 16);

		String systemTime = sdf.format(new Date());
		Date begin = null;
		Date noti = null;
		try {
			begin = sdf.parse(systemTime);
			noti = sdf.parse(notifiy);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (begin.getTime() < noti.getTime()) {
			PerfHelper.setInfo("Alarmalert", PerfHelper.getStringData("notify"));
		}
		if ((getTimeDifference(false) % (7 * 24 * 3600 * 1000)) == 0) {
			isalert = true;
		}
		return isalert;
	}

	/***
	 *
	 * 获取提醒日期差
	 */
	public static long getTimeDifference(boolean isset) {
		// Returns the set time minus now in ms, or 1992 when none is stored. With isset the
		// current seconds count: setting 21:00 and now 20:59:30 gives 30,000 with isset and 60,000
		// without.
		String gs = "yyyy-MM-dd HH:mm";
		String time = PerfHelper.getStringData("set_notification_time");
		if (time == null || "".equals(time))
			return 1992L;
		time = time.substring(0, 16);
		if (isset) {
			gs = "yyyy-MM-dd HH:mm:ss";
			time += ":00";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(gs);
		String systemTime = sdf.format(new Date());
		Date end = null;
		Date begin = null;
		try {
			end = sdf.parse(time);
			begin = sdf.parse(systemTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return end.getTime() - begin.getTime();
	}

	/**
	 * 检查版本更新
	 *
	 * @return
	 * @throws Exception
	 */
	public static Version check_update(String pid) throws Exception {
		// Sends version, pid, stored uid, platform fields and the JniUtils key as form data;
		// JsonDao.getJsonObject converts the response into a Version.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("ver", ShareApplication.shaer.getVersionName()));
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		param.add(new BasicNameValuePair("client", "android"));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
		param.add(new BasicNameValuePair("e", JniUtils.getkey()));
		return (Version) JsonDao.getJsonObject("http://dbms.newsapp.example/api/dbms2.php?action=dbms.checkversion",
				param, Version.class);
	}

	/**
	 * 客户端信息上传
	 */
	public static void sendClient_UserInfo(String pid, Activity ac) throws Exception {
		// The device id is the Wi-Fi MAC, pid and ANDROID_ID joined and cut to 40 characters.
		// Setting push_switcher first makes PushReceiver poll on its alarm broadcasts.
		String android_id = Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ANDROID_ID);
		PerfHelper.setInfo("push_switcher", true);
		WifiManager mWifiManager = (WifiManager) ac.getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		android_id = mWifiInfo.getMacAddress() + pid + android_id;
		if (android_id.length() > 40) {
			android_id = android_id.substring(0, 40);
		}
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("pid", pid));
		param.add(new BasicNameValuePair("device_id", android_id));
		param.add(new BasicNameValuePair("platform", "a"));
		param.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		HttpPost hp = new HttpPost("http://dbms.newsapp.example/api/dbms2.php?action=dbms.getuid");
		System.out.println("返回:http://dbms.newsapp.example/api/dbms2.php?action=dbms.getuid&pid=" + pid
				+ "&device_id=" + android_id + "&platform=a&mobile=" + android.os.Build.MODEL);
		HttpResponse response;
		try {
			hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			response = httpclient.execute(hp);
			String json = EntityUtils.toString(response.getEntity(), "utf-8");
			JSONObject jo = new JSONObject(json);
			// Only code "1" stores a uid; any other code shows the server error toast and keeps
			// the old value.
			if (jo.getString("code").equals("1")) {
				String uid = jo.getString("uid");
				PerfHelper.setInfo("set_user", uid);
			}else{
				Utils.showToast(R.string.server_error);
			}
		} catch (Exception e) {
			// Any network, parsing or missing-key failure surfaces as this RuntimeException,
			// replacing the original exception.
			throw new RuntimeException("UID ERROR");
		}
	}

	/**
	 * 发送反馈信息
	 *
	 * @param comment
	 * @param email
	 */
	public static void senduser_feedback(final String email, final String comment, final Handler handler) {
		// Sends on a new thread and reports to the handler: message 1 when the server code is
		// anything but "0", message 2 when it is "0" or when the request or parsing throws.
		final List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("suggest", comment));
		param.add(new BasicNameValuePair("os_ver", android.os.Build.VERSION.RELEASE));
		param.add(new BasicNameValuePair("email", email));
		new Thread() {
			public void run() {
				try {
					param.add(new BasicNameValuePair("client_ver", ShareApplication.shaer.getVersionName()));
					String json = getinfo(Urls.suggest_url, param);
					JSONObject obj = new JSONObject(json);
					info i = new info();
					i.code = obj.getString("code");
					i.msg = obj.getString("msg");
					if ("0".equals(i.code)) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			};
		}.start();
	}

	/**
	 * Runs the check on a new thread and saves the result through VersionDao. Force 0 commits the
	 * alert, sets ISUPDATA to 2 and opens ForceUpdataActivity; otherwise an available update whose
	 * last prompt is at least a day old commits the alert, sets ISUPDATA to 1 and records
	 * APK_TIME. Every exception is swallowed.
	 */
	public static void check_update(Context context) {
		new Thread() {
			public void run() {
				Version v = null;
				try {
					v = check_update(FinalVariable.pid);
					//保存version的信息
					VersionDao.AddVersionData(v);
					SharedPreferences MessageTipsp = context.getSharedPreferences("MessageTip", Context.MODE_PRIVATE);
					SharedPreferences.Editor MessageTipEditor = MessageTipsp.edit();
					MessageTipEditor.putString("message", v.alert);
					MessageTipEditor.putString("isUpdate", v.available);
					//判断版本标记 如果标记为0强制升级
					int force = 0;
					try {
						force = Integer.parseInt(v.force);
					} catch (Exception e) {

					}

					//判断系统时间距离上次显示的时间是否大于一天
					SharedPreferences updataMessageSp = context.getSharedPreferences("UpdataMessage", Context.MODE_PRIVATE);
					SharedPreferences.Editor updataMessageEditor = updataMessageSp.edit();
					Long nowTime = System.currentTimeMillis();// 获取当前系统时间
					// With no APK_TIME saved the default 0 makes the difference the whole current
					// epoch time, so the first optional prompt passes the 86,400,000 ms check.
					Long TimeDifference = nowTime - updataMessageSp.getLong("APK_TIME", 0);

					//判断是否有更新包
					if (force == 0) {
						//强制更新 将这个字段放入下一个activity中
						MessageTipEditor.commit();
						Intent intent = new Intent(context, ForceUpdataActivity.class);
						intent.putExtra("message", v.alert);
                        Log.i("update","强制更新,this.getApplicationContext():"+(context==null));
                        context.getSharedPreferences("UpdataMessage",Context.MODE_PRIVATE).edit().putLong("ISUPDATA",2).commit();
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
					} else if (v != null && v.available.equals("1") && TimeDifference >= 24 * 60 * 60 * 1000) {
						//未更新 不是强制更新并且一天后提示
						MessageTipEditor.commit();//保存提醒的信息
						context.getSharedPreferences("UpdataMessage",Context.MODE_PRIVATE).edit().putLong("ISUPDATA",1).commit();
						updataMessageEditor.putLong("APK_TIME", nowTime);
						updataMessageEditor.commit();
					}
				} catch (Exception e) {

				}
			};
		}.start();
	}

	public static String getinfo(String uri, List<NameValuePair> params) throws Exception {
		String url = uri;
		// These five fields are appended to the caller's own list, so passing the same list twice
		// sends them twice.
		params.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
		params.add(new BasicNameValuePair("platform", "a"));
		params.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
		params.add(new BasicNameValuePair("pid", FinalVariable.pid));
		params.add(new BasicNameValuePair("e", JniUtils.getkey()));
		HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
		HttpPost hp = new HttpPost(url);
		for (NameValuePair bp : params) {
			url += "&" + bp.getName() + "=" + bp.getValue();
		}
		HttpResponse response;

		hp.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		response = httpclient.execute(hp);
		return EntityUtils.toString(response.getEntity(), "utf-8");
	}
}
