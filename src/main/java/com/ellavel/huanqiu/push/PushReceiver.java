/*
 * Handles alarm and boot broadcasts for push polling. On boot it starts PushService, whose
 * repeating alarm targets this receiver; for other broadcasts, when push_switcher is true, a
 * CheckUpdate thread fetches the push list through getJsontuisong and posts each entry back to
 * handler. Each entry is deduplicated by the stored mid or hid, then either handed to
 * EarthFragment's handler or turned into a status-bar notification by the setNotiActivity
 * overloads, which build the Intent, then the PendingIntent, then setNotiType's Notification.
 */
package com.ellavel.huanqiu.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.obtelix.R;
import com.obtelix.fragment.EarthFragment;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	public static final String taskName = "AbsMainActivity";
	/**
	 * Static counter pre-incremented for every fetched entry, so each notification gets its own id
	 * and PendingIntent request code and none replaces another.
	 */
	public static int TO_DO_TASK = 10001111;
	public static NotificationManager m_NotificationManager = null;
	public Context con;
	Handler handler = new Handler();
	/**
	 * Base query string; CheckUpdate appends last_push_id, lastmid and lasthid to this field
	 * before fetching.
	 */
	String pushurl = "http://push.cms.newsapp.example/api/getdevid_new.php?cid=3&push=1&id=";

	@Override
	public void onReceive(Context context, Intent intent) {
		con = context;
		// Helpers are bound to this context before any preference read below.
		DBHelper.getDBHelper();
		PerfHelper.getPerferences(con);
		// mid and hid default to "0" so the dedup comparisons in CheckUpdate have a value.
		if (PerfHelper.getStringData("mid").equals("") || PerfHelper.getStringData("mid") == null) {
			PerfHelper.setInfo("mid", "0");
		}
		if (PerfHelper.getStringData("hid").equals("") || PerfHelper.getStringData("hid") == null) {
			PerfHelper.setInfo("hid", "0");
		}
		if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			Intent i = new Intent();
			i.setClass(context, PushService.class);
			context.startService(i);
		} else if (PerfHelper.getBooleanData("push_switcher")) {
			new CheckUpdate().start();
		}

	}

	/***
	 * 提醒
	 * 
	 * @param tag
	 * @param nID
	 * @param iconId
	 * @param info
	 * @param content
	 * @param activity
	 * @param context
	 * @param sound
	 */
	public static void setNotiActivity(String tag, int nID, int iconId, String info, String content,
			Class<? extends Activity> activity, Context context, boolean sound) {
		Intent notifyIntent = new Intent(context, activity);
		// 若目标Activity已在栈顶则不再新建实例
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setNotiActivity(tag, nID, iconId, info, content, notifyIntent, context, sound);
	}

	public static void setNotiActivity(String tag, int nID, int iconId, String info, String content, Intent intent,
			Context context, boolean sound) {
		// The request code is nID, so distinct ids keep separate PendingIntents, while
		// FLAG_UPDATE_CURRENT refreshes the extras when an id repeats.
		PendingIntent appIntent = PendingIntent.getActivity(context, nID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 将要在通知到来时启动的Activity的信息封装一下，作为参数之一，当状态栏的事件被点进时启动相应的程序
		setNotiType(tag, nID, iconId, info, content, appIntent, context, sound);
	}

	public static void setNotiType(String tag, int nID, int iconId, String info, String content,
			PendingIntent appIntent, Context context, boolean sound) {
		// Uses the static m_NotificationManager directly, so it must be assigned before this call,
		// as CheckUpdate does.
		Notification myNoti = new Notification();

		// 设置通知时的PendingIntent参数
		myNoti.icon = iconId;
		myNoti.tickerText = content;
		if (sound)
			myNoti.defaults = Notification.DEFAULT_SOUND;
		// 包含这个标志的Notification会在用户点击了panel中的通知之后自动删除
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置通知的参数
		myNoti.contentIntent = appIntent;
		myNoti.extras.putCharSequence(Notification.EXTRA_TITLE, info);
		myNoti.extras.putCharSequence(Notification.EXTRA_TEXT, content);
		// 发出通知
		m_NotificationManager.notify(nID, myNoti);
	}

	/**
	 * Fetches on this worker thread and posts each entry to handler, so the checks and
	 * notification run on the thread that created the receiver.
	 */
	class CheckUpdate extends Thread {
		public void run() {
			try {
				pushurl += PerfHelper.getStringData("last_push_id") + "&lastmid=" + PerfHelper.getStringData("mid")
						+ "&lasthid=" + PerfHelper.getStringData("hid");
				final ArrayList<pushinfo> pu = getJsontuisong(pushurl, "tuisong");
				for (int i = 0; i < pu.size(); i++) {
					final int nID = ++TO_DO_TASK;
					final pushinfo pi = pu.get(i);
					handler.post(new Runnable() {
						public void run() {
							if (pi.title == null || "".equals(pi.title.trim())) {
								return;
							}
							Listitem li = new Listitem();
							li.nid = pi.nid;
							li.title = pi.title;
							li.icon = pi.icon;
							li.u_date = pi.mid;
							li.n_mark = pi.pushtype;
							li.des = pi.aid;
							li.list_type = pi.content_type;
							li.other = pi.moveto_frame;
							li.share_image = pi.location;
							Class c = null;
							Intent intent;
							// Pushtype "0" entries are skipped when their mid equals the stored
							// one; the new mid is saved before the target class is resolved, so an
							// entry that resolves no class is still not shown again.
							if (li.n_mark.equals("0")) {
								if (PerfHelper.getStringData("mid").equals(li.u_date)) {
									return;
								}
								PerfHelper.setInfo("mid", li.u_date);
								try {
									// Only content type "0" resolves a target, named by the
									// push_article string resource.
									if (li.list_type.equals("0")) {
										c = Class.forName(con.getResources().getString(R.string.push_article));
									}
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								if (c == null) {
									return;
								}
								intent = new Intent(con, c);
								List<Listitem> lis = new ArrayList<Listitem>();
								lis.add(li);
								ShareApplication.items = lis;
								intent.putExtra("item", li);
							} else {
								if ("".equals(PerfHelper.getBooleanData("earth_open"))) {
									PerfHelper.setInfo("earth_open", false);
								}
								// Other push types are dropped when hid matches, on API levels
								// below 14, or when earth_open is false; otherwise hid is updated.
								if (PerfHelper.getStringData("hid").equals(li.u_date) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
										|| !PerfHelper.getBooleanData("earth_open")) {
									return;
								}
								PerfHelper.setInfo("hid", li.u_date);
								try {
									c = Class.forName(con.getResources().getString(R.string.push_main));
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
								intent = new Intent(con, c);
								intent.putExtra("item", li);
								// When EarthFragment has a live handler, the entry goes to it as
								// message 1 and no notification is posted.
								if (EarthFragment.handler != null) {
									Message msg = new Message();
									msg.obj = li;
									msg.what = 1;
									EarthFragment.handler.sendMessage(msg);
									return;
								}
							}
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("android.intent.action.TASK");
							if (m_NotificationManager == null) {
								m_NotificationManager = (NotificationManager) con
										.getSystemService(Context.NOTIFICATION_SERVICE);
							}
							setNotiActivity(taskName, nID, R.drawable.ic_push,
									con.getResources().getString(R.string.app_name) + "信息推送", pi.title, intent, con,
									false);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析返回的json数据
	 * 
	 * @param url
	 * @param cid
	 * @return
	 */
	public static ArrayList<pushinfo> getJsontuisong(String url, String cid) throws Exception {
		// Expects an object with a "list" array; getString throws on any missing key, so one
		// incomplete entry fails the whole fetch and CheckUpdate only logs it.
		JSONArray json = new JSONObject(JsonDao.getInfo(url)).getJSONArray("list");
		ArrayList<pushinfo> al = new ArrayList<pushinfo>();
		int count = json.length();
		for (int i = 0; i < count; i++) {
			pushinfo info = new pushinfo();
			JSONObject obj = json.getJSONObject(i);
			// JSON aid fills nid and des fills aid, later copied to Listitem nid and des.
			info.nid = obj.getString("aid");
			info.title = obj.getString("title").replaceAll("'", "‘");
			info.icon = obj.getString("icon");
			info.pushtype = obj.getString("pushtype");
			info.mid = obj.getString("mid");
			info.aid = obj.getString("des");
			info.content_type = obj.getString("content_type");
			info.moveto_frame = obj.getString("moveto_frame");
			info.location = obj.getString("location");
			al.add(info);
		}
		return al;
	}

}
