/*
 * Robolectric tests of MainActivity's five tabs, and of HomeActivity, which opens MainActivity at
 * a chosen tab. The helpers build MainActivity from an optional intent, idle the main looper
 * before reading the fragment in R.id.content, and unwrap the Gallery from a HomeGalleryFragment's
 * view. Before each test, user u1 and phone width 480 are stored and initparts() resets the
 * columns, so every test starts MainActivity with a stored user.
 */
package com.obtelix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.ellavel.fragment.HomeGalleryFragment;
import com.obtelix.R;
import com.obtelix.fragment.CoverflowFragment;
import com.obtelix.fragment.EarthFragment;
import com.obtelix.fragment.HomeFragment;
import com.obtelix.fragment.NewWeiboFragment;
import com.obtelix.fragment.TestListFragment;
import com.obtelix.fragment.TestPicListFragment;
import com.obtelix.view.CoverFlow;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 主界面五个栏目、杂志刷新、3D 设置后的第 5 栏、首页按钮打开指定栏目 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		stubserver.NewsServer.startForTests();
	}

	@Before
	public void user() throws Exception {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo("set_user", "u1");
		// 启动页记下的屏幕宽（封面大小由它算出）
		PerfHelper.setInfo(PerfHelper.phone_w, 480);
		DBHelper.getDBHelper().initparts();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idling first lets the transaction started by a tab click commit before the lookup.
	 */
	static Fragment shown(MainActivity m) {
		idle();
		return m.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** 首页画廊（support 库把 fragment 的视图包在一层 FrameLayout 里） */
	static Gallery gallery(Fragment f) {
		assertTrue(f instanceof HomeGalleryFragment);
		return (Gallery) ((ViewGroup) f.getView()).getChildAt(0);
	}

	/**
	 * A null intent gives the default launch; other tests pass the intent a home button produced.
	 */
	static MainActivity main(Intent i) {
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	@Test
	public void tabsSwitchTheirFragmentsAndTab2RefreshReloads() throws Exception {
		MainActivity m = main(null);
		View refresh = m.findViewById(R.id.shuaxin_b);
		// Tab 1 hides the refresh button; tab 2 shows it and tab 3 hides it again.
		assertTrue(shown(m) instanceof TestListFragment);
		assertEquals(View.GONE, refresh.getVisibility());

		m.findViewById(R.id.main_part2).performClick();
		CoverflowFragment cover = (CoverflowFragment) shown(m);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		CoverFlow cf = cover.main_view.findViewById(R.id.covervew);
		InitActivityTest.waitFor(() -> cf.getAdapter() != null);
		// The first adapter is kept, so the wait ends only when the refresh installs a new one,
		// after the loading title is shown.
		Object first = cf.getAdapter();
		refresh.performClick();
		assertEquals("正在加载.....", ((TextView) cover.main_view.findViewById(R.id.covertitle)).getText().toString());
		InitActivityTest.waitFor(() -> cf.getAdapter() != first);

		m.findViewById(R.id.main_part3).performClick();
		assertTrue(shown(m) instanceof TestPicListFragment);
		assertEquals(View.GONE, refresh.getVisibility());
		m.findViewById(R.id.main_part4).performClick();
		assertTrue(shown(m) instanceof NewWeiboFragment);
		m.findViewById(R.id.main_part5).performClick();
		assertTrue(shown(m) instanceof HomeFragment);
		Gallery g = gallery(shown(m));
		InitActivityTest.waitFor(() -> g.getChildCount() > 0);
		// The gallery's first item has a non-empty title.
		assertFalse(((TextView) g.findViewById(R.id.head_item_title)).getText().toString().isEmpty());
		// 指示条跟着栏目走
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_part5_move).getVisibility());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.main_part1_move).getVisibility());
	}

	@Test
	public void earthOpenInSettingsMakesTab5TheEarthList() throws Exception {
		MainActivity m = main(null);
		m.findViewById(R.id.main_part5).performClick();
		assertTrue(shown(m) instanceof HomeFragment);
		// setting(null) opens SettingActivity. earth_open is stored before result code 1 comes
		// back, and tab 5 then shows EarthFragment instead of HomeFragment.
		m.setting(null);
		Intent set = shadowOf(m).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), set.getComponent().getClassName());
		PerfHelper.setInfo("earth_open", true);
		shadowOf(m).receiveResult(set, 1, new Intent());
		EarthFragment earth = (EarthFragment) shown(m);
		// Either a finished load or the no_data text ends the wait.
		InitActivityTest.waitFor(() -> earth.loading.getVisibility() == View.GONE || earth.loading_text.getText().toString().equals(m.getString(R.string.no_data)));
	}

	@Test
	public void homeButtonOpensMainAtTheChosenTab() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// 首页画廊显示服务器的首页条目，点文章打开阅读页，点图集打开图集
		Gallery g = gallery(home.getSupportFragmentManager().findFragmentById(R.id.content));
		InitActivityTest.waitFor(() -> g.getChildCount() > 0);
		// Gallery position 0 is an article and position 2 a picture set, whose detail opens on the
		// first of three pictures, 1/3.
		g.performItemClick(g.getChildAt(0), 0, 0);
		assertEquals(ArticleActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		g.performItemClick(g.getChildAt(0), 2, 2);
		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		InitActivityTest.waitFor(() -> "1/3".equals(d.itemindex.getText().toString()));
		home.findViewById(R.id.main_part3).performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		// The chosen tab travels as its view id in the extra type; MainActivity built from that
		// intent shows tab 3's picture list and that tab's indicator.
		assertEquals(R.id.main_part3, i.getIntExtra("type", 0));
		MainActivity m = main(i);
		assertTrue(shown(m) instanceof TestPicListFragment);
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_part3_move).getVisibility());
	}
}
