/*
 * Robolectric tests of InitActivity, the start screen. They cover storing a user id, the push
 * default and the scheduled alarm on first start, a returning user who skips registration, failed
 * registration, and the hand-off to MainActivity after the video completes, after a video error,
 * or through the ad path. Results are read through PerfHelper and through Robolectric shadows of
 * AlarmManager, VideoView and the activity's started intents. waitFor is public and imported by
 * other test classes; unlike the NewsListsTest version, it idles the main looper without advancing
 * its clock.
 */
package com.obtelix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.VideoView;

import com.ellavel.huanqiu.push.PushService;
import com.obtelix.R;
import com.obtelix.fragment.TestListFragment;
import com.utils.cache.PerfHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 从启动页开始：首次注册、开机视频结束后进入主界面第 1 栏 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stubserver.NewsServer.startForTests();
	}

	/**
	 * Calls c every 50 ms for up to 20 seconds of wall time, running only main-looper tasks that
	 * are already due between calls, and fails with "timed out" otherwise.
	 */
	public static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firstStartRegistersThenVideoEndOpensMainOnTab1() throws Exception {
		final InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		// isQiDong is the flag the test waits on before reading the stored results.
		waitFor(() -> a.isQiDong);
		assertNotEquals("", PerfHelper.getStringData("set_user"));
		assertTrue(PerfHelper.getBooleanData("push_switcher"));
		// 首次启动设置了每周提醒
		assertNotEquals("", PerfHelper.getStringData("set_notification_time"));
		AlarmManager am = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
		// Nothing is opened while the video is still playing.
		assertNull(shadowOf(a).getNextStartedActivity());

		VideoView video = a.findViewById(R.id.video);
		// Calling the completion listener directly ends the video; the activity then finishes,
		// starts PushService and opens MainActivity.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The intent from the start screen opens MainActivity on the list fragment of the first
		// tab.
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TestListFragment);
	}

	@Test
	public void returningUserSkipsRegistrationAndVideoErrorStillContinues() throws Exception {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo("set_user", "u-old");
		PerfHelper.setInfo("push_switcher", false); // 用户关掉了推送
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		waitFor(() -> a.isQiDong);
		VideoView video = a.findViewById(R.id.video);
		// A video error leads on to MainActivity just as completion does, and the existing user
		// and the switched-off push setting are left unchanged.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("u-old", PerfHelper.getStringData("set_user"));
		assertFalse(PerfHelper.getBooleanData("push_switcher"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedRegistrationClosesWithNetworkErrorToast() throws Exception {
		// 设备信息取不到（无权读 Wi-Fi），注册失败
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setAccessWifiStatePermission(false);
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Failed registration finishes the activity with the network_error toast, opens nothing
		// and leaves set_user empty.
		waitFor(() -> a.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("", PerfHelper.getStringData("set_user"));
	}

	@Test
	public void fullAdEndWithoutUserRegistersThenOpensMain() throws Exception {
		// 全屏广告放完时(ShowFullAd)还没有用户：注册后直接进入主界面，不等开机视频
		InitActivity a = Robolectric.buildActivity(InitActivity.class).setup().get();
		// initDataUserInfo is called directly, taking the path used when the ad ends with no user
		// yet.
		a.initDataUserInfo();
		waitFor(() -> a.isFinishing());
		assertNotEquals("", PerfHelper.getStringData("set_user"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
