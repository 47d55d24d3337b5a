/*
 * Walks SettingActivity's rows under Robolectric: each row view is built from the activity's
 * adapter and clicked, the screen it starts is built from the captured Intent and used, and the
 * outcome is checked in preferences, the database, files, toasts or the server's record of posts.
 * The two later tests feed an old version name into the update check and check the forced-update
 * screen and the one-time update dialog.
 */
package com.obtelix.ui;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.ForceUpdataActivity;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.setting.FeedBack;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.obtelix.R;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 设置的各行：自定义栏目、收藏、字号、反馈、清除缓存、开关、关于、返回；强制升级 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	SettingActivity s;

	/**
	 * No convertView is passed, so each call asks the adapter for a new row and shows the current
	 * setting, not a view bound earlier.
	 */
	View row(int i) {
		return s.adapter.getView(i, null, s.listView);
	}

	/** 点第i行，返回它打开的界面的Intent */
	Intent open(int i, Class<?> c) {
		// Fails on a NullPointerException if the row started nothing, or on the assertion if it
		// started another screen; the Intent is returned so the caller can build that screen with
		// its extras.
		row(i).performClick();
		Intent in = shadowOf(s).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	String toast() {
		// Toasts are posted to the main looper, so it is drained before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Row indices are tied to the adapter's order: 1 custom column, 4 favourites, 6 text size, 7
	 * feedback, 9 clear cache, 10 and 11 the switches, 13 about.
	 */
	@Test
	public void eachRowDoesItsJobAndBackReturnsResult1() throws Exception {
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// 自定义栏目：保存关键词，超过5个字不收，空的删除
		ZiDingYiAvtivity z = Robolectric.buildActivity(ZiDingYiAvtivity.class, open(1, ZiDingYiAvtivity.class)).setup().get();
		EditText e = (EditText) z.findViewById(R.id.EditText);
		e.setText("一二三四五六");
		z.findViewById(R.id.queding).performClick();
		assertEquals("请控制在5个字符以内", toast());
		assertFalse(z.isFinishing());
		e.setText("体育");
		z.findViewById(R.id.queding).performClick();
		assertTrue(z.isFinishing());
		// The keyword is saved as the part whose part_sa is searchp1, and row 1 then shows it.
		String where = "part_sa='searchp1'";
		assertEquals("体育", DBHelper.getDBHelper().select_col("part_list", part.class, where, 0, 9).get(0).part_name);
		assertEquals("体育", ((TextView) row(1).findViewById(R.id.setting_tv_textsize)).getText().toString());
		z = Robolectric.buildActivity(ZiDingYiAvtivity.class, open(1, ZiDingYiAvtivity.class)).setup().get();
		((EditText) z.findViewById(R.id.EditText)).setText("");
		// An empty keyword deletes that part and resets the searchp1 preference to 自定义.
		z.findViewById(R.id.queding).performClick();
		assertTrue(DBHelper.getDBHelper().select_col("part_list", part.class, where, 0, 9).isEmpty());
		assertEquals("自定义", PerfHelper.getStringData("searchp1"));

		open(4, FavoritesActivity.class);

		// 字号：行显示"大"，文章页放大
		TextSize t = Robolectric.buildActivity(TextSize.class, open(6, TextSize.class)).setup().get();
		((RadioGroup) t.findViewById(R.id.text_group)).check(R.id.text_big);
		// Checking the big option alone closes the screen; an article WebView then zooms text to
		// 125 percent.
		assertTrue(t.isFinishing());
		assertEquals("大", ((TextView) row(6).findViewById(R.id.textsize)).getText().toString());
		Listitem li = new Listitem();
		li.nid = "1001";
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("item", li)).setup().get();
		assertEquals(125, a.wv.getSettings().getTextZoom());

		// 反馈：空的不发，发出的到达服务器
		FeedBack f = Robolectric.buildActivity(FeedBack.class, open(7, FeedBack.class)).setup().get();
		f.findViewById(R.id.feedback_send).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) f.findViewById(R.id.feedback_email)).setText("reader@example.com");
		((EditText) f.findViewById(R.id.feedback_content)).setText("字体再大一点");
		// The success toast is the app's own text: the server answers dbms.suggest with another
		// message but stores the post, which /stub/posts returns.
		f.findViewById(R.id.feedback_send).performClick();
		waitFor(() -> "反馈已发送，谢谢".equals(ShadowToast.getTextOfLatestToast()));
		String posts = JsonDao.getInfo(Urls.main + "/stub/posts?type=feedback");
		assertTrue(posts, posts.contains("字体再大一点") && posts.contains("reader@example.com"));

		// 清除缓存：图片文件和列表行清掉，收藏留下
		DBHelper db = DBHelper.getDBHelper();
		// li gets a column and its mark before being stored in both the article cache and the
		// favourites table.
		li.cid = "2211";
		li.getMark();
		db.insertObject(li, "listitemarticle");
		db.insertObject(li, "listitemfa");
		File img = new File(FileUtils.sdPath + "image/x.png");
		img.getParentFile().mkdirs();
		assertTrue(img.createNewFile());
		row(9).performClick();
		assertEquals("缓存已清除", toast());
		assertFalse(img.exists());
		assertTrue(db.select("listitemarticle", Listitem.class, null, 0, 9).isEmpty());
		assertEquals(1, db.select("listitemfa", Listitem.class, null, 0, 9).size());

		// 两个开关行都在屏上：点哪一行，第一下就翻转那一行的设置
		PerfHelper.setInfo("push_switcher", true);
		// push_switcher is set true first so one click is known to turn it off.
		View push = row(10), earth = row(11);
		push.findViewById(R.id.textsize).performClick();
		assertFalse(PerfHelper.getBooleanData("push_switcher"));
		earth.findViewById(R.id.textsize).performClick();
		assertTrue(PerfHelper.getBooleanData("earth_open"));

		Version v = Robolectric.buildActivity(Version.class, open(13, Version.class)).setup().get();
		assertEquals("新闻杂志 1.0.0", ((TextView) v.findViewById(R.id.version_name)).getText().toString());

		// The title's back button finishes the settings with result code 1.
		s.findViewById(R.id.common_title_left).performClick();
		assertEquals(1, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}

	/**
	 * 0.9 is written into the shadow package info so getVersionName reports it; it is below the
	 * data file's minimum, which the server answers with force 0, the forced case.
	 */
	@Test
	public void versionBelowMinimumOpensForceUpdate() throws Exception {
		final SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "0.9";
		assertEquals("0.9", ShareApplication.shaer.getVersionName());
		ClientInfo.check_update(a);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ForceUpdataActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("新版本 1.1.0 已发布，欢迎更新", i.getStringExtra("message"));
		// 从应用（而不是界面）检查时以新任务打开
		ClientInfo.check_update(a.getApplicationContext());
		// Checked from the application context, the Intent must carry FLAG_ACTIVITY_NEW_TASK,
		// tested by masking that bit.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(a).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * The check stores ISUPDATA 1 in UpdataMessage; a resume then shows the dialog, whose positive
	 * button opens the update address, and a second resume adds none, so one shown dialog remains.
	 */
	@Test
	public void newerVersionNotForcedIsShownOnceOnTheMainScreen() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		SharedPreferences up = m.getSharedPreferences("UpdataMessage", 0);
		waitFor(() -> up.getLong("ISUPDATA", 0) == 1);
		c.pause().resume(); // 主界面回到前台
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("新版本 1.1.0 已发布，欢迎更新", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.newsapp.example/", i.getDataString());
		c.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
