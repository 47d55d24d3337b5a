/*
 * Drives the push and reminder paths under Robolectric against the stub server. fire() takes the
 * next scheduled alarm from the AlarmManager shadow, broadcasts its saved intent and then runs the
 * main looper. The first test checks push_switcher, the stored mid and hid, and which pushed items
 * become notifications. The second delivers a located item into an open EarthFragment, and the
 * third checks the weekly reminder notification and what InitActivity then submits. setUp resets
 * static receiver state and turns pushes on before each test.
 */
package com.ellavel.huanqiu.push;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.obtelix.R;
import com.obtelix.fragment.EarthFragment;
import com.obtelix.ui.ArticleActivity;
import com.obtelix.ui.InitActivity;
import com.obtelix.ui.MainActivity;
import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 推送检查（PushService 的闹铃 → PushReceiver）和每周提醒（AlarmReceiver → InitActivity） */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app;
	AlarmManager am;
	NotificationManager nm;

	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PerfHelper.getPerferences(app);
		am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears static state left by an earlier test.
		PushReceiver.m_NotificationManager = null;
		PerfHelper.setInfo("push_switcher", true); // 注册时的默认
	}

	/** 触发最近设置的闹铃：把它的广播发出去 */
	void fire() {
		// operation is the alarm's PendingIntent; broadcasting its saved intent runs the alarm now
		// instead of waiting for its time.
		app.sendBroadcast(shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent());
		// Runs the receivers and the posts queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushCheckPostsArticleNotificationOnceAndNoneWhileSwitchedOff() throws Exception {
		// Creating the service schedules the alarm that fire() triggers.
		Robolectric.buildService(PushService.class).create();
		PerfHelper.setInfo("push_switcher", false);
		fire();
		// With pushes off there is nothing to wait for, so the test sleeps and idles to let any
		// background work finish before asserting that no notification exists.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.getActiveNotifications().length);

		PerfHelper.setInfo("push_switcher", true);
		fire();
		// Polls until mid has reached 1 and one notification is showing.
		waitFor(() -> "1".equals(PerfHelper.getStringData("mid")) && nm.getActiveNotifications().length == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ArticleActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1003", ((Listitem) open.getSerializableExtra("item")).nid);
		// 3D 模式关着：带位置的推送不提示
		assertEquals("0", PerfHelper.getStringData("hid"));

		nm.cancelAll();
		// A second check with no new server items must post nothing.
		fire();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, nm.getActiveNotifications().length);

		// 一次来三条：两篇文章各有通知、各开各的，另一种内容类型不提示
		stubserver.NewsServer s = stubserver.NewsServer.startForTests();
		// The rows for 1001 and 1005 differ from the row for 1002 in the fifth argument, and only
		// those two are expected to notify.
		java.util.List<java.util.Map<String, String>> more = java.util.Arrays.asList(s.add("push", "2", "0", "1001", "0", "0", ""),
				s.add("push", "3", "0", "1002", "1", "0", ""), s.add("push", "4", "0", "1005", "0", "0", ""));
		try {
			fire();
			// mid moves to 4, the second argument of the last row added.
			waitFor(() -> "4".equals(PerfHelper.getStringData("mid")) && nm.getActiveNotifications().length == 2);
		} finally {
			// Removed in finally, so the extra rows do not stay on the shared stub server.
			s.db.get("push").removeAll(more);
		}
		java.util.Set<String> opens = new java.util.HashSet<String>();
		// Collects the nid that each notification opens; each must carry its own item.
		for (Notification each : shadowOf(nm).getAllNotifications())
			opens.add(((Listitem) shadowOf(each.contentIntent).getSavedIntent().getSerializableExtra("item")).nid);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("1001", "1005")), opens);
	}

	@Test
	public void locatedPushLandsOnTopOfOpenEarthList() throws Exception {
		// With earth_open set and mid at 1, item 1101 is expected in the open list instead of in a
		// notification.
		PerfHelper.setInfo("earth_open", true);
		PerfHelper.setInfo("mid", "1");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Shows EarthFragment; its static handler must exist before the receiver runs.
		m.findViewById(R.id.main_part5).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(EarthFragment.handler);
		// Calls the receiver directly with an empty intent, bypassing the alarm.
		new PushReceiver().onReceive(app, new Intent());
		EarthFragment earth = (EarthFragment) m.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> earth.list_adapter != null && earth.list_adapter.getCount() > 0
				&& "1101".equals(((Listitem) earth.list_adapter.getItem(0)).nid));
		assertEquals("1", PerfHelper.getStringData("hid"));
		assertEquals(0, nm.getActiveNotifications().length);
	}

	@Test
	public void weeklyReminderOpensInitActivityWhichSubmits() throws Exception {
		// Minute precision, with seconds fixed at 00.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		long now = System.currentTimeMillis();
		PerfHelper.setInfo("set_notification_time", f.format(new Date(now)));
		// Exactly seven days before the notification time.
		PerfHelper.setInfo("Alarmalert", f.format(new Date(now - 7L * 24 * 3600 * 1000)));
		// Schedules the alarm that fire() triggers next.
		ClientInfo.setAlarmTime(app, false);
		fire();
		assertEquals(1, nm.getActiveNotifications().length);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(InitActivity.class.getName(), open.getComponent().getClassName());

		// Snapshot of the stub server's recorded remind posts; a change shows a new submission.
		String before = JsonDao.getInfo("http://dbms.newsapp.example/stub/posts?type=remind");
		PerfHelper.setInfo("set_user", "u-remind");
		InitActivity a = Robolectric.buildActivity(InitActivity.class, open).setup().get();
		VideoView video = a.findViewById(R.id.video);
		// isQiDong is private, so reflection reads it, and the video is ended only after it turns
		// true.
		java.lang.reflect.Field done = InitActivity.class.getDeclaredField("isQiDong");
		done.setAccessible(true);
		waitFor(() -> done.getBoolean(a));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		waitFor(() -> !JsonDao.getInfo("http://dbms.newsapp.example/stub/posts?type=remind").equals(before));
		assertTrue(JsonDao.getInfo("http://dbms.newsapp.example/stub/posts?type=remind").contains("u-remind"));
	}
}
