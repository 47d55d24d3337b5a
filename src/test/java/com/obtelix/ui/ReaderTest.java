/*
 * Drives the article reader, favourites, article comments and picture-set viewer under
 * Robolectric, against the local news server started once before the tests. Each test builds an
 * activity from an Intent and clicks its views. It then checks the WebView's last URL, the latest
 * toast, the next started Intent or stored rows, and awaits results that arrive later through
 * waitFor. ArticleActivity pages through the static ShareApplication.items, so a test fills that
 * list before building it.
 */
package com.obtelix.ui;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;
import com.utils.Urls;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 文章阅读（翻篇、收藏、评论）和图集浏览 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * Runs before any activity is built, since the screens and JsonDao.getInfo fetch their content
	 * from this server; startForTests creates it only on its first call in a JVM.
	 */
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	/** 界面上有显示text的TextView */
	static boolean shows(View v, String text) {
		// Depth-first search: a TextView or subclass whose text equals the argument exactly is a
		// match, otherwise each child of a ViewGroup is searched; for any other view the loop
		// condition fails at once and the result is false.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/**
	 * Builds an article row in column 2211. getMark() is called as DBHelperTest does before
	 * storing rows, where it yields cid_nid, so these rows carry 2211_1001 and 2211_1002.
	 */
	static Listitem item(String nid, String title) {
		Listitem li = new Listitem();
		li.nid = nid;
		li.title = title;
		li.des = "要闻摘要：" + title;
		li.cid = "2211";
		li.getMark();
		return li;
	}

	@Test
	public void articlePagesThroughListFavouriteShowsAndCommentsGetItsId() throws Exception {
		List<Listitem> l = new ArrayList<Listitem>();
		Listitem head = new Listitem();
		head.ishead = "true";
		l.add(head);
		l.add(item("1001", "城市公交新线路今日开通"));
		l.add(item("1002", "春季植树活动在多地展开"));
		// Index 0 is a head placeholder and current_index 1 places the passed item at the first
		// real article, so paging can go forward once to 1002 and back once to 1001.
		ShareApplication.items = l;
		final ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("current_index", 1).putExtra("item", l.get(1))).setup().get();
		String url = Urls.main + "/api_v2.php?action=article&id=";
		assertEquals(url + "1001", shadowOf(a.wv).getLastLoadedUrl());
		assertTrue(JsonDao.getInfo(url + "1001").contains("城市公交新线路今日开通"));
		// The short link comes from the server's shorturl action, built from the site address and
		// the article id.
		waitFor(() -> a.shortID.endsWith("http://www.newsapp.example/s/1001"));

		a.findViewById(R.id.article_next).performClick();
		assertEquals(url + "1002", shadowOf(a.wv).getLastLoadedUrl());
		// At the last index the reader keeps 1002 and posts a toast; idling the main looper lets
		// that toast show before it is read.
		a.findViewById(R.id.article_next).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已是最后一篇", ShadowToast.getTextOfLatestToast());
		// The first tap returns to 1001; the second would land on index 0, which the reader
		// refuses with the first-article toast.
		a.findViewById(R.id.article_pre).performClick();
		a.findViewById(R.id.article_pre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 头图占位行不是文章
		assertEquals(url + "1001", shadowOf(a.wv).getLastLoadedUrl());
		assertEquals("已是第一篇", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.article_menu_btn).performClick();
		a.findViewById(R.id.article_fav_btn).performClick();
		final FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		waitFor(() -> shows(f.getWindow().getDecorView(), "城市公交新线路今日开通"));

		// Comments open for the article still on screen after the paging above, so the id extra is
		// 1001, not 1002.
		a.findViewById(R.id.article_comments_btn).performClick();
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleCommentsActivity.class.getName(), c.getComponent().getClassName());
		assertEquals("1001", c.getStringExtra("id"));
	}

	/**
	 * A head item opened as the article can still be favourited as its own row. Clicking position
	 * getHeaderViewsCount() hits the first data row below any list headers, and the Intent started
	 * for it must carry item 1003.
	 */
	@Test
	public void favouriteFromTheHeadGalleryIsItsOwnRowAndOpensItsArticle() throws Exception {
		Listitem g = item("1003", "港口吞吐量创新高");
		g.ishead = "true"; // 头图项，如 HQJsonDao 的 head
		List<Listitem> l = new ArrayList<Listitem>();
		l.add(g);
		ShareApplication.items = l;
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("current_index", 0).putExtra("item", g)).setup().get();
		a.findViewById(R.id.article_menu_btn).performClick();
		a.findViewById(R.id.article_fav_btn).performClick();
		final FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		waitFor(() -> shows(f.getWindow().getDecorView(), "港口吞吐量创新高"));
		ListFragment<?> fav = (ListFragment<?>) f.getSupportFragmentManager().findFragmentById(R.id.second_fragment);
		fav.listview.performItemClick(null, fav.listview.getHeaderViewsCount(), 0);
		assertEquals("1003", ((Listitem) shadowOf(f).getNextStartedActivity().getSerializableExtra("item")).nid);
	}

	/**
	 * n is read from the server first, so the test holds whatever comments the data file has for
	 * 1024; one accepted post must raise the shown total to n+1.
	 */
	@Test
	public void commentsShowTotalAndPostedCommentEmptyRefused() throws Exception {
		Intent in = new Intent().putExtra("id", "1024");
		int n = new JSONObject(JsonDao.getInfo(Urls.main + "/api_v2.php?action=commentlist&id=1024")).getInt("totals");
		ArticleCommentsActivity list = Robolectric.buildActivity(ArticleCommentsActivity.class, in).setup().get();

		list.comment_view.performClick();
		Intent w = shadowOf(list).getNextStartedActivity();
		AritcleCommentActivity a = Robolectric.buildActivity(AritcleCommentActivity.class, w).setup().get();
		a.findViewById(R.id.send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comment_article)).setText("ab好文章");
		assertEquals("136", a.zishu_textView.getText().toString());
		a.findViewById(R.id.send_btn).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		final ArticleCommentsActivity again = Robolectric.buildActivity(ArticleCommentsActivity.class, in).setup().get();
		waitFor(() -> shows(again.findViewById(R.id.content), "ab好文章"));
		assertEquals("(" + (n + 1) + ")", again.how_text.getText().toString());
		assertTrue(shows(again.findViewById(R.id.content), "android客户端"));
	}

	/**
	 * The set p3001 has three pictures, so the index reads n/3. Swiping the pager and tapping the
	 * strip update index, title and description at once; only the first load and the short link
	 * are awaited.
	 */
	@Test
	public void pictureSetOpensAtTappedSetSwipeAndStripChangeIndexFavouriteStored() throws Exception {
		PicItem p = new PicItem();
		p.nid = "p3001";
		p.title = "春日山色";
		p.icon = "/img/pic3001.png";
		final ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class,
				new Intent().putExtra("content", p).putExtra("current_index", 0)).setup().get();
		waitFor(() -> "1/3".equals(a.itemindex.getText().toString()));
		assertEquals("第1张", a.des_title.getText().toString());
		a.mPager.setCurrentItem(1);
		assertEquals("2/3", a.itemindex.getText().toString());
		assertEquals("图集p3001的第2张图片", a.des_content.getText().toString());
		a.gallery.performItemClick(null, 2, 2);
		assertEquals("3/3", a.itemindex.getText().toString());
		assertEquals("第3张", a.current_image.title);
		waitFor(() -> a.shortID.endsWith("http://www.newsapp.example/s/p3001"));

		a.findViewById(R.id.image_fav).performClick();
		List<PicItem> fav = DBHelper.getDBHelper().select("listitempicfa", PicItem.class, null, 0, 10);
		assertEquals("春日山色", fav.get(0).title);
	}
}
