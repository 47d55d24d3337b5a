/*
 * Robolectric tests for the weibo list reached through MainActivity's fourth tab, run against the
 * server set up by WeiboScreensTest plus 12 extra official posts. rows() pulls the WbListAdapter
 * out of the HeaderViewListAdapter that wraps it, and returns null until that wrapper exists.
 * touch() feeds synthetic motion events for pull gestures. Before each test a new set_user value
 * is stored and initparts() resets the columns. waitFor is InitActivityTest's version, which idles
 * the main looper between polls.
 */
package com.obtelix.fragment;

import static com.obtelix.ui.WeiboScreensTest.vendor;
import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;

import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboGaunliAdapter;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.adapter.WbListAdapter;
import com.obtelix.ui.MainActivity;
import com.obtelix.ui.MainWeiBoActivity;
import com.obtelix.ui.WeiboInfoActivity;
import com.obtelix.ui.WeiboScreensTest;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 微博栏目：官方微博（新的在前、下拉刷新、翻页）、微人物/微博群要求绑定、人物打开其微博 */
@RunWith(RobolectricTestRunner.class)
public class WeiboListFragmentTest {
	@BeforeClass
	public static void server() throws Exception {
		WeiboScreensTest.server();
		// 官方账号再发 12 条，官方微博共 16 条，多于一页（15）
		vendor("action", "bindok", "uid", "feed", "sname", "sina", "username", "新闻杂志");
		// The posts are numbered 1 to 12 in order, so 官方消息12 is the newest and heads the list.
		for (int i = 1; i <= 12; i++)
			vendor("action", "share", "uid", "feed", "sname", "sina", "content", "官方消息" + i);
	}

	@Before
	public void user() {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		// System.nanoTime gives each test a distinct user id, so no binding made for an earlier
		// test's user applies.
		PerfHelper.setInfo("set_user", "t" + System.nanoTime());
		DBHelper.getDBHelper().initparts();
	}

	/**
	 * Clicks the fourth tab and waits until the content fragment is a NewWeiboFragment, then
	 * returns it as a WeiboListFragment, the type the tests read.
	 */
	static WeiboListFragment weiboTab(MainActivity m) throws Exception {
		m.findViewById(R.id.main_part4).performClick();
		waitFor(() -> m.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewWeiboFragment);
		return (WeiboListFragment) m.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static List<WeiboItemInfor> rows(WeiboListFragment f) {
		// Returns null until the list's adapter is wrapped with headers, which callers check
		// before calling size().
		if (!(f.listview.getAdapter() instanceof HeaderViewListAdapter))
			return null;
		return ((WbListAdapter) ((HeaderViewListAdapter) f.listview.getAdapter()).getWrappedAdapter()).infos;
	}

	/**
	 * Down time and event time are both the current uptime, at x 10 and the given y.
	 */
	static void touch(WeiboListFragment f, int action, float y) {
		long t = SystemClock.uptimeMillis();
		f.listview.onTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
	}

	@Test
	public void officialTimelineIsNewestFirstPagesRefreshesAndOpensDetail() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		WeiboListFragment f = weiboTab(m);
		// One page holds 15, so the first load shows 15 of the 16 posts.
		waitFor(() -> rows(f) != null && rows(f).size() == 15);
		List<WeiboItemInfor> l = rows(f);
		assertEquals("官方消息12", l.get(0).getText());
		// No post may be newer than the one above it.
		for (int i = 1; i < l.size(); i++)
			assertFalse(l.get(i).getCreated_at().after(l.get(i - 1).getCreated_at()));
		f.listview.setSelection(14); // 带图的微博滚到眼前，缩略图下载后显示
		// Succeeds once any visible row's WeiboImageView holds a drawable.
		waitFor(() -> {
			for (int k = 0; k < f.listview.getChildCount(); k++) {
				View r = f.listview.getChildAt(k).findViewById(R.id.myimageview);
				if (r != null && ((WeiboImageView) r).txt_view.getDrawable() != null)
					return true;
			}
			return false;
		});

		f.isloading = true; // 已滚动到底部
		// The footer click brings in the 16th and oldest post, the welcome message.
		f.footer_info.performClick();
		waitFor(() -> rows(f).size() == 16);
		assertEquals("欢迎订阅新闻杂志客户端。", rows(f).get(15).getText());

		f.listview.setSelection(0); // 回到顶部再下拉
		shadowOf(Looper.getMainLooper()).idle();
		// A small move to y 10 and then a large one to y 2000 before release count as a pull;
		// after the refresh the list is back to one page of 15.
		touch(f, MotionEvent.ACTION_DOWN, 0);
		touch(f, MotionEvent.ACTION_MOVE, 10);
		touch(f, MotionEvent.ACTION_MOVE, 2000);
		touch(f, MotionEvent.ACTION_UP, 2000);
		waitFor(() -> rows(f).size() == 15);

		// header count + 1 is the second post, 官方消息11.
		f.listview.performItemClick(null, f.listview.getHeaderViewsCount() + 1, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(WeiboInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("官方消息11", ((WeiboItemInfor) i.getSerializableExtra("weoboInfo")).getText());
	}

	@Test
	public void peopleTabsAskForBindingThenListAndAPersonOpensTheirTimeline() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		WeiboListFragment f = weiboTab(m);
		waitFor(() -> rows(f) != null && rows(f).size() > 0);
		// Before binding, the people tab opens WeiboBangdingActivity with the push-bind URL for
		// this user and sina, and oldtype stays officialwb.
		f.second_tv[1].performClick();
		Intent bind = shadowOf(m).getNextStartedActivity();
		assertEquals(WeiboBangdingActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(WeiboGaunliAdapter.pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=sina",
				bind.getStringExtra("m_mainurl"));
		assertEquals("officialwb", f.oldtype);
		WeiboScreensTest.bindSina(bind, "读者丁");

		// After binding, the same click loads weirenwu with two people.
		f.second_tv[1].performClick();
		waitFor(() -> "weirenwu".equals(f.oldtype) && rows(f) != null && rows(f).size() == 2);
		assertEquals("旅行作家林木", rows(f).get(0).getName());
		f.listview.performItemClick(null, f.listview.getHeaderViewsCount(), 0);
		Intent person = shadowOf(m).getNextStartedActivity();
		assertEquals("2001", person.getStringExtra("wb_id"));
		// Building MainWeiBoActivity from the person intent shows that person's posts in a
		// TestWeiboListFragment.
		MainWeiBoActivity p = Robolectric.buildActivity(MainWeiBoActivity.class, person).setup().get();
		TestWeiboListFragment t = (TestWeiboListFragment) p.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> t.list_adapter != null && t.list_adapter.datas.size() > 0);
		assertEquals("写完了新书的最后一章。", ((WeiboItemInfor) t.list_adapter.datas.get(0)).getText());

		f.second_tv[2].performClick();
		waitFor(() -> "weiboqun".equals(f.oldtype) && rows(f) != null && rows(f).size() == 2);
		assertEquals("城市观察群", rows(f).get(0).getName());
	}

	@Test
	public void tappingAStatusPictureOnAPersonsTimelineShowsTheEnlargedPicture() throws Exception {
		WeiboItemInfor person = new WeiboItemInfor();
		person.setName("摄影师阿山");
		MainWeiBoActivity p = Robolectric.buildActivity(MainWeiBoActivity.class,
				new Intent().putExtra("wb_id", "2002").putExtra("info", person)).setup().get();
		TestWeiboListFragment t = (TestWeiboListFragment) p.getSupportFragmentManager().findFragmentById(R.id.content);
		// More than one child view guarantees that a data row follows the header.
		waitFor(() -> t.list_adapter != null && t.list_adapter.datas.size() > 0 && t.listview.getChildCount() > 1);
		View row = t.listview.getChildAt(t.listview.getHeaderViewsCount());
		((WeiboImageView) row.findViewById(R.id.myimageview)).txt_view.performClick();
		ImageView big = ShadowDialog.getLatestDialog().findViewById(R.id.image);
		waitFor(() -> big.getDrawable() != null);
		// 旋转屏幕后仍只有一个列表
		MainWeiBoActivity turned = Robolectric.buildActivity(MainWeiBoActivity.class, p.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void firstLoadWithoutNetworkSaysSoAndHidesTheLoading() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There is no active network before the tab opens; the loading view must still hide and
		// the network_error toast must appear.
		shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		WeiboListFragment f = weiboTab(m);
		waitFor(() -> f.loading.getVisibility() == View.GONE);
		assertEquals(m.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
