/*
 * Robolectric tests for ListFragment and its subclasses, run against the stub news server. They
 * cover the first page with its head row and "more" footer, paging, tab switching with cached
 * pages, pull-to-refresh, a result arriving after a tab switch, custom keyword columns, load
 * failure and empty replies, picture sets, comment pages and favourites. Each test hosts a fresh
 * fragment in a bare FragmentActivity through host(). It then polls the fragment's fields with
 * waitFor(), which sleeps and advances the main looper so background loads can post their results.
 * prefs() runs before every test and resets screen size, both custom search slots and the column
 * menu, so a test that changes a slot must call parts() again afterwards.
 */
package com.obtelix.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;
import com.obtelix.dao.HQJsonDao;
import com.obtelix.ui.ArticleActivity;
import com.obtelix.ui.ArticleCommentsActivity;
import com.obtelix.ui.FavoritesActivity;
import com.obtelix.ui.ImageDetailActivity;
import com.obtelix.ui.ZiDingYiAvtivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 各列表（ListFragment 及其子类）：首页、"更多"翻页、下拉刷新、二级栏目切换与缓存、出错重新加载、无数据提示、收藏 */
@RunWith(RobolectricTestRunner.class)
public class NewsListsTest {
	/**
	 * Runs once, before any test in the class; one test calls startForTests() again to get a
	 * handle it can add server data through.
	 */
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	@Before
	public void prefs() throws Exception {
		// Binds PerfHelper to the test application before the values below are written.
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		// A 480 by 800 screen size for code that reads the stored phone width and height.
		PerfHelper.setInfo(PerfHelper.phone_w, 480);
		PerfHelper.setInfo(PerfHelper.phone_h, 800);
		// Both custom search slots start with the placeholder label 自定义; the custom-column test
		// relies on a slot holding it being shown as unset.
		PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_1, "自定义");
		PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_2, "自定义");
		// The column menu is reloaded for every test because one test empties the part_list table.
		parts();
	}

	static void parts() throws Exception {
		// Fetches class.txt from the configured part update URL through HQJsonDao; tests call this
		// again after changing a search slot or emptying part_list so the column menu matches the
		// new state.
		HQJsonDao.getParts(RuntimeEnvironment.getApplication().getString(R.string.part_update_url) + "class.txt");
	}

	/**
	 * Calls c until it returns true, failing with "timed out" after 20 seconds of wall time. Each
	 * round sleeps 50 ms so worker threads can run, then executes main-looper work due within the
	 * next 100 ms of fake time, so both posted results and short delayed tasks are delivered.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!c.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/**
	 * Builds and resumes a plain FragmentActivity, adds f to its content view and idles the main
	 * looper, so the commit and f's view creation are done before the caller reads f's fields.
	 */
	static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Returns an empty list while the adapter or its data is still null, so waitFor conditions can
	 * call size() from the very first poll.
	 */
	static List<?> rows(ListFragment<?> f) {
		return f.list_adapter == null || f.list_adapter.datas == null ? java.util.Collections.emptyList() : f.list_adapter.datas;
	}

	@Test
	public void firstPageMorePagesTabsComeBackFromCacheAndItemOpensArticle() throws Exception {
		// Type 221 has columns, so the fragment builds a tab bar and first loads column 2211.
		final TestListFragment f = TestListFragment.newInstance("221");
		FragmentActivity a = host(f);
		// 要闻 国际 评论 + 自定义
		assertEquals(4, f.second_tv.length);
		// 25 条要闻：第一页 20 条加头条图占位行，下有"更多"
		waitFor(() -> "2211".equals(f.oldtype) && rows(f).size() == 21
				&& f.listview.getFooterViewsCount() == 1);
		assertEquals("true", ((Listitem) rows(f).get(0)).ishead);
		assertEquals("城市公交新线路今日开通", ((Listitem) rows(f).get(1)).title);
		assertEquals(View.GONE, f.loading.getVisibility());

		// Clicking the footer's info view loads page two: 21 rows plus the remaining 5 of 25 gives
		// 26. The footer is removed because no items are left.
		f.list_footer.findViewById(R.id.info).performClick();
		waitFor(() -> rows(f).size() == 26 && f.listview.getFooterViewsCount() == 0);
		assertEquals("夜市经济持续升温", ((Listitem) rows(f).get(25)).title);
		// The list object itself is kept so the return to the first tab can be checked by identity
		// rather than by contents.
		final List<?> yaowen = rows(f);

		f.second_tv[1].performClick();
		waitFor(() -> "2212".equals(f.oldtype) && rows(f).size() == 3);
		assertEquals("远洋科考船完成首次航行", ((Listitem) rows(f).get(0)).title);

		// 回到要闻：从 listCache 取回两页和页码，不再请求
		String url = Urls.list_url;
		// Any network fetch would now fail, so the rows can only come back from the cache; finally
		// restores the static URL even if the wait times out, since later tests read the same
		// field.
		Urls.list_url = "http://down.invalid/?id=";
		try {
			f.second_tv[0].performClick();
			// == compares references, so this holds only when the cached list object itself is put
			// back.
			waitFor(() -> "2211".equals(f.oldtype) && rows(f) == yaowen);
		} finally {
			Urls.list_url = url;
		}
		// page counts from 0, so 1 means the second page was the last one loaded; with nothing
		// left after it, no footer is shown.
		assertEquals(1, f.page);
		assertEquals(0, f.listview.getFooterViewsCount());
		assertEquals(View.GONE, f.loading.getVisibility());

		// 下拉松开：重取第一页，"更多"回来
		long t = SystemClock.uptimeMillis();
		// Each event reuses down time t at x 10: down at y 0, move to y 1000, and up at y 1000
		// make one long drag from the top of the list.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			f.listview.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		waitFor(() -> rows(f).size() == 21 && f.listview.getFooterViewsCount() == 1);
		// A refresh resets page to 0, and the footer returns because 25 items again exceed one
		// page.
		assertEquals(0, f.page);

		// Positions count header views first, so header count + 2 is adapter row 2. Row 2 is the
		// second article after the head row, and the intent reports it as current_index 2.
		f.listview.performItemClick(null, f.listview.getHeaderViewsCount() + 2, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("春季植树活动在多地展开", ((Listitem) i.getSerializableExtra("item")).title);
		assertEquals(2, i.getIntExtra("current_index", -1));
	}

	@Test
	public void twoNewsListsKeepTheirOwnHeadGalleryWhichStopsWhenClosed() throws Exception {
		// startForTests() returns the server handle; add() gives column 2213 head data of its own,
		// so g's switch to that column brings in head items different from f's.
		stubserver.NewsServer.startForTests().add("head", "2213", "1201", "5");
		final TestListFragment f = TestListFragment.newInstance("221"), g = TestListFragment.newInstance("221");
		FragmentActivity a = host(f);
		// homeGallery is only non-null once f's head data for 2211 has arrived.
		waitFor(() -> "2211".equals(f.oldtype) && rows(f).size() == 21 && f.homeGallery != null);
		host(g);
		waitFor(() -> rows(g).size() == 21);
		g.second_tv[2].performClick();
		waitFor(() -> "2213".equals(g.oldtype) && rows(g).size() == 2);
		f.homeGallery.performItemClick(null, 0, 0);
		// After g has switched columns, f's gallery still opens its own item 1001, not one from
		// g's 2213 head.
		assertEquals("1001", ((Listitem) shadowOf(a).getNextStartedActivity().getSerializableExtra("item")).nid);

		a.getSupportFragmentManager().beginTransaction().remove(f).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// Timer.schedule throws IllegalStateException once the timer has been cancelled, so a
		// successful schedule after f's removal means the gallery timer is still live and reaches
		// fail().
		try {
			f.timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			fail("head gallery still advancing");
		} catch (IllegalStateException e) {
		}
	}

	/** 网络请求等到放行才返回 */
	public static class SlowList extends TestListFragment {
		/**
		 * One latch per column type, keyed the same way as the type argument. A load for a type
		 * with no entry here gets null from the map and fails on await().
		 */
		Map<String, CountDownLatch> hold = new HashMap<>();

		@Override
		public Data getDataFromNet(String u, String type, int page, int count, boolean first, String p) throws Exception {
			// The real fetch completes first and only then does the thread block, so the data is
			// ready and just its delivery is held back.
			Data d = super.getDataFromNet(u, type, page, count, first, p);
			hold.get(type).await();
			return d;
		}
	}

	@Test
	public void aTabsResultArrivingAfterTheSwitchDoesNotReplaceTheNewTab() throws Exception {
		// newInstance returns a plain TestListFragment, so the subclass is constructed directly
		// and given type 221 through init().
		final SlowList f = new SlowList();
		f.init("221");
		CountDownLatch yaowen = new CountDownLatch(1), guoji = new CountDownLatch(1);
		// Both latches must be in place before host() triggers the first load of 2211.
		f.hold.put("2211", yaowen);
		f.hold.put("2212", guoji);
		host(f);
		// The switch happens while the 2211 load is still blocked on its latch.
		f.second_tv[1].performClick();
		waitFor(() -> "2212".equals(f.oldtype));
		guoji.countDown(); // 国际先到
		// The one-second sleeps give each released worker time to finish and post its result
		// before the next step.
		Thread.sleep(1000);
		yaowen.countDown(); // 要闻后到
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// Three rows tagged with cid 2212 show that the late 2211 result, though delivered last,
		// did not replace the current tab's rows.
		assertEquals(3, rows(f).size());
		assertEquals("2212", ((Listitem) rows(f).get(0)).cid);
	}

	@Test
	public void columnsArrivingAfterAFirstStartWithoutThemShowTheBar() throws Exception {
		// prefs() reloads the menu before the next test, so emptying the table affects only this
		// test.
		DBHelper.getDBHelper().getWritableDatabase().delete("part_list", null, null); // 首次启动：还没有栏目菜单
		final TestListFragment f = TestListFragment.newInstance("221");
		host(f);
		assertEquals(View.GONE, f.second_layout.getVisibility());
		parts();
		// initSecond() rebuilds the bar from the reloaded columns; the checks below confirm the
		// bar appears and that a tab loads.
		f.initSecond(); // 自定义栏目保存后回到主界面（MainActivity.onActivityResult）
		assertEquals(View.VISIBLE, f.second_layout.getVisibility());
		assertEquals(4, f.second_tv.length);
		f.second_tv[1].performClick();
		waitFor(() -> "2212".equals(f.oldtype) && rows(f).size() == 3);
	}

	@Test
	public void customColumnSearchesItsKeywordAndUnsetSlotPromptsForIt() throws Exception {
		// Puts keyword 高铁 in the first slot and reloads the columns, so the bar gains a tab for it
		// while the second slot stays on the placeholder.
		PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_1, "高铁");
		parts();
		final TestListFragment f = TestListFragment.newInstance("221");
		FragmentActivity a = host(f);
		// 要闻 国际 评论 高铁 + 未设定的 自定义
		assertEquals(5, f.second_tv.length);
		assertEquals("自定义", ((TextView) f.second_tv[4]).getText().toString());
		waitFor(() -> "2211".equals(f.oldtype) && rows(f).size() == 21);
		f.second_tv[3].performClick();
		// A keyword tab loads under the type searchp1 rather than a numeric column id, and the
		// search returns one hit.
		waitFor(() -> "searchp1".equals(f.oldtype) && rows(f).size() == 1);
		Listitem hit = (Listitem) rows(f).get(0);
		assertEquals("高铁新站投入使用", hit.title);
		// getListItemview builds a row view directly. Its description must carry exactly one
		// ForegroundColorSpan, covering the keyword and nothing more.
		CharSequence des = ((TextView) f.getListItemview(null, hit, 0).findViewById(R.id.item_des)).getText();
		ForegroundColorSpan[] marks = ((Spanned) des).getSpans(0, des.length(), ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals("高铁", des.subSequence(((Spanned) des).getSpanStart(marks[0]), ((Spanned) des).getSpanEnd(marks[0])).toString());
		Listitem bare = new Listitem(); // 没有摘要的条目
		bare.nid = "1099";
		// An item without a description must give empty text instead of failing while the keyword
		// is highlighted.
		assertEquals("", ((TextView) f.getListItemview(null, bare, 0).findViewById(R.id.item_des)).getText().toString());

		// The unset slot shows the zidingyi_cont panel in place of the list, and its button opens
		// ZiDingYiAvtivity with titel searchp2 naming the slot to fill.
		f.second_tv[4].performClick();
		waitFor(() -> f.zidingyi_cont.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, f.listview.getVisibility());
		f.zidingyi_to.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ZiDingYiAvtivity.class.getName(), i.getComponent().getClassName());
		assertEquals("searchp2", i.getStringExtra("titel"));
	}

	@Test
	public void serverDownShowsReloadThatLoadsAndEmptyReplyShowsNoData() throws Exception {
		String url = Urls.list_url;
		// The first load goes to an unreachable host and fails; the URL is restored before the
		// retry click so that the retry succeeds.
		Urls.list_url = "http://down.invalid/?id=";
		final TestListFragment f;
		try {
			f = TestListFragment.newInstance("221");
			host(f);
			// The wait ends once loading_text becomes clickable, which is how the failure state is
			// detected here.
			waitFor(() -> f.loading_text.isClickable());
		} finally {
			Urls.list_url = url;
		}
		assertEquals(View.VISIBLE, f.loading.getVisibility());
		assertEquals(View.GONE, f.processbar.getVisibility());
		assertEquals("加载失败，点击重新加载", f.loading_text.getText().toString());
		// The retry uses the restored URL and fills the usual 21 rows.
		f.loading_text.performClick();
		waitFor(() -> rows(f).size() == 21);
		assertEquals(View.GONE, f.loading.getVisibility());

		// 没有栏目的类型直接加载自身，服务器回空列表
		final TestListFragment e = TestListFragment.newInstance("999");
		host(e);
		waitFor(() -> "暂无数据".equals(e.loading_text.getText().toString()));
		assertEquals(View.VISIBLE, e.loading.getVisibility());
		assertEquals(View.GONE, e.second_layout.getVisibility());
		// Unlike the failure text, the empty-data text offers no click to reload.
		assertFalse(e.loading_text.isClickable());
	}

	@Test
	public void pictureSetsTwoPerRowOpenTheDetail() throws Exception {
		// Type 227 packs pictures two per row, so three pictures give rows holding 2 and 1.
		final ListFragment<?> f = TestPicListFragment.newInstance("227");
		FragmentActivity a = host(f);
		waitFor(() -> "2271".equals(f.oldtype) && rows(f).size() == 2);
		assertEquals(2, ((Pictorial) rows(f).get(0)).piclist.size());
		assertEquals(1, ((Pictorial) rows(f).get(1)).piclist.size());
		// getView at header count + 1 builds the second row. Its single picture is the third
		// overall, hence nid p3003 and current_index 2.
		View row = f.listview.getAdapter().getView(f.listview.getHeaderViewsCount() + 1, null, f.listview);
		row.findViewById(R.id.image_icon_dianji).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("p3003", ((PicItem) i.getSerializableExtra("content")).nid);
		assertEquals(2, i.getIntExtra("current_index", -1));
	}

	@Test
	public void commentsPageWithTotalAndAnArticleWithoutCommentsSaysSo() throws Exception {
		// Posts 21 comments to article 1006 first, one more than a 20-row page, so a footer
		// appears and the total reads (21).
		for (int i = 1; i <= 21; i++)
			JsonDao.getInfo("http://cms.example/api_v2.php?action=wzpl&id=1006&name=r&content=c" + i);
		ArticleCommentsActivity a = Robolectric.buildActivity(ArticleCommentsActivity.class,
				new Intent().putExtra("id", "1006")).setup().get();
		final ListFragment<?> f = (ListFragment<?>) a.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> rows(f).size() == 20 && f.listview.getFooterViewsCount() == 1);
		assertEquals("(21)", a.how_text.getText().toString());

		// Article 1007 has no comments, so its page shows 暂无评论.
		ArticleCommentsActivity none = Robolectric.buildActivity(ArticleCommentsActivity.class,
				new Intent().putExtra("id", "1007")).setup().get();
		final ListFragment<?> n = (ListFragment<?>) none.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor(() -> "暂无评论".equals(n.loading_text.getText().toString()));
		assertEquals(View.VISIBLE, n.loading.getVisibility());
		// 另一篇文章的评论页打开后，第一页的"更多"仍取本文的评论
		f.list_footer.findViewById(R.id.info).performClick();
		// Reaching 21 rows shows page two was fetched for 1006, the only article with a 21st
		// comment.
		waitFor(() -> rows(f).size() == 21 && f.listview.getFooterViewsCount() == 0);
	}

	@Test
	public void favouriteArticlesListAndLongPressDeletes() throws Exception {
		// One favourite is written straight into the listitemfa table before the activity starts,
		// so the list holds exactly one row.
		Listitem li = new Listitem();
		li.nid = "1009";
		li.title = "马拉松赛事报名开启";
		li.des = "摘要";
		DBHelper.getDBHelper().insertObject(li, "listitemfa");
		FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final ListFragment<?> f = (ListFragment<?>) a.getSupportFragmentManager().findFragmentById(R.id.second_fragment);
		// parttype joins the activity name with the table name, here the article favourites table.
		assertEquals("AbsFavoritesActivitylistitemfa", f.parttype);
		waitFor(() -> rows(f).size() == 1);
		assertEquals(View.GONE, f.second_layout.getVisibility());
		int pos = f.listview.getHeaderViewsCount();
		// The long-click listener must return true to consume the press; the dialog's positive
		// button then performs the delete.
		assertTrue(f.listview.getOnItemLongClickListener().onItemLongClick(f.listview, null, pos, pos)); // 长按不再算作点击
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows(f).size());
		// The delete removes the item from both the adapter and the listitemfa table.
		assertEquals(0, DBHelper.getDBHelper().select("listitemfa", Listitem.class, null, 0, 10).size());

		// 第二个栏目"图片"换上图片收藏列表
		((View) a.findViewById(R.id.second_fragment).getParent()).findViewWithTag(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment p = a.getSupportFragmentManager().findFragmentById(R.id.second_fragment);
		assertTrue(p instanceof TestPicListFragment);
		assertEquals("AbsFavoritesActivitylistitempicfa", ((ListFragment<?>) p).parttype);
	}
}
