/*
 * Robolectric test of the magazine flow. The second main tab's cover flow opens an issue in
 * WangqiListActivity, whose rows open ArticleActivity, and the activity's right logo opens
 * WangqiActivity, which lists past issues grouped by year. It reuses MainActivityTest's main() and
 * shown() and InitActivityTest's waitFor. Phone width 480 is stored before the tab opens because
 * cover size is worked out from it.
 */
package com.obtelix.ui;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.obtelix.R;
import com.obtelix.fragment.CoverflowFragment;
import com.obtelix.fragment.WangqiListFragment;
import com.obtelix.view.CoverFlow;
import com.utils.cache.PerfHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 杂志：封面 → 一期的文章 → 文章；往期按年份 → 一期 */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	@Test
	public void coverOpensIssueArticlesThenPastIssuesByYear() throws Exception {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo(PerfHelper.phone_w, 480);
		MainActivity m = MainActivityTest.main(null);
		m.findViewById(R.id.main_part2).performClick();
		CoverflowFragment cover = (CoverflowFragment) MainActivityTest.shown(m);
		CoverFlow cf = cover.main_view.findViewById(R.id.covervew);
		waitFor(() -> cf.getAdapter() != null && cf.getChildCount() > 0);
		int pos = cf.getSelectedItemPosition();
		// The selected cover is clicked with its own view and position, which opens
		// WangqiListActivity with the issue in the extra item.
		cf.performItemClick(cf.getSelectedView(), pos, pos);
		Intent open = shadowOf(m).getNextStartedActivity();
		assertEquals(WangqiListActivity.class.getName(), open.getComponent().getClassName());
		Listitem issue = (Listitem) open.getSerializableExtra("item");

		WangqiListActivity w = Robolectric.buildActivity(WangqiListActivity.class, open).setup().get();
		ListView lv = w.findViewById(R.id.infomationlist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// The header title shows the title of the issue that was opened.
		assertEquals(issue.title, ((TextView) w.findViewById(R.id.item_title)).getText().toString());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent art = shadowOf(w).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), art.getComponent().getClassName());
		// The first row opens with current_index 0.
		assertEquals(0, art.getIntExtra("current_index", -1));
		// 再次打开：缓存的一期和网络的一期都到了才处理，列表不空
		WangqiListActivity again = Robolectric.buildActivity(WangqiListActivity.class, open).setup().get();
		// The sleep leaves time for both the cached and the network copy of the issue; the row
		// count must then equal the first instance's.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(lv.getAdapter().getCount(), ((ListView) again.findViewById(R.id.infomationlist)).getAdapter().getCount());

		w.findViewById(R.id.cmn_logo_right).performClick();
		Intent past = shadowOf(w).getNextStartedActivity();
		WangqiActivity wq = Robolectric.buildActivity(WangqiActivity.class, past).setup().get();
		WangqiListFragment f = (WangqiListFragment) wq.getSupportFragmentManager().findFragmentById(R.id.content);
		// The stub data holds three past issues.
		waitFor(() -> f.list_adapter != null && f.list_adapter.getCount() == 3);
		// 2013 年两期在前，2012 年一期在后，各组第一行显示年份
		assertEquals("2013", ((Listitem) f.list_adapter.getItem(0)).list_type);
		assertEquals("2012", ((Listitem) f.list_adapter.getItem(2)).list_type);
		// Row 2 is the first of the 2012 group, so it carries the year heading.
		TextView year = f.list_adapter.getView(2, null, null).findViewById(R.id.list_sec);
		assertEquals("2012年《环球》", year.getText().toString());
		// Clicking an issue row opens that issue in WangqiListActivity.
		f.itemClick((Listitem) f.list_adapter.getItem(2), 2);
		assertEquals(WangqiListActivity.class.getName(),
				shadowOf(wq).getNextStartedActivity().getComponent().getClassName());
		// 下拉刷新：新的一页已取到、还没换上时，列表仍画得出它的行
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			f.listview.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		Thread.sleep(1500);
		// Builds a row view while the refresh is in flight; the check passes as long as this call
		// does not throw.
		f.listview.getAdapter().getView(f.listview.getHeaderViewsCount() + 1, null, f.listview);
	}
}
