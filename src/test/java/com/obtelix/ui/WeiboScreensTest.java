/*
 * Covers the weibo detail, comment, forward and share screens under Robolectric against the local
 * server. A test first binds a sina account with bindSina, which posts the bind page's form
 * through vendor and hands the redirect's callback to the page's WebViewClient. Posts are then
 * checked on the server side, through WeiboDao comments, a user timeline or the server's record of
 * shares.
 */
package com.obtelix.ui;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.dao.JsonDao;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboCommentActivity;
import com.ellavel.weibo.WeiboContent;
import com.ellavel.weibo.WeiboDao;
import com.ellavel.weibo.WeiboGaunliAdapter;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.fragment.WeiboListFragment;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 微博详情与评论、评论和转发、分享到绑定的账号、空内容、微信 */
@RunWith(RobolectricTestRunner.class)
public class WeiboScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		stubserver.NewsServer.startForTests();
	}

	/**
	 * A new set_user per test: the server keeps bindings by uid and sname, so without it one
	 * test's binding would carry into the next.
	 */
	@Before
	public void user() {
		PerfHelper.getPerferences(RuntimeEnvironment.getApplication());
		PerfHelper.setInfo("set_user", "w" + System.nanoTime());
	}

	/** 向微博接口 POST；有转向时返回转向地址 */
	public static String vendor(String... kv) throws Exception {
		// Arguments come in key, value pairs (an odd count throws); only values are URL-encoded,
		// and the leading & is dropped before writing. Redirects are not followed, so bindok's 302
		// yields its Location; other answers return the body.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(WeiboDao.api).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.getOutputStream().write(b.substring(1).getBytes("UTF-8"));
		String loc = c.getHeaderField("Location");
		return loc != null ? loc : new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** 用户在绑定页以 name 授权新浪账号：绑定页打开，提交后回调交给 WebView */
	public static void bindSina(Intent bindPage, String name) throws Exception {
		// The first child of the content frame is the bind WebView, which must have opened
		// m_mainurl.
		Activity a = Robolectric.buildActivity(WeiboBangdingActivity.class, bindPage).setup().get();
		WebView web = (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(bindPage.getStringExtra("m_mainurl"), shadowOf(web).getLastLoadedUrl());
		// The page's form is posted directly; the callback URL must then be claimed by the
		// WebViewClient, which closes the screen and stores the account under sina.
		String callback = vendor("action", "bindok", "uid", PerfHelper.getStringData("set_user"), "sname", "sina", "username", name);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		assertTrue(a.isFinishing());
		assertEquals(name, DBHelper.getDBHelper().select_one("sina").username);
	}

	static void bindSina(String name) throws Exception {
		bindSina(new Intent().putExtra("m_mainurl", WeiboGaunliAdapter.pushbind + "&uid="
				+ PerfHelper.getStringData("set_user") + "&sname=sina"), name);
	}

	static boolean hasComment(String sid, String text) throws Exception {
		for (WeiboContent c : WeiboDao.getComments(sid, 1, 100))
			if (c.getContent().equals(text))
				return true;
		return false;
	}

	/**
	 * Status 5001 is picked from the list; if absent, info stays null and the test fails at its
	 * first use.
	 */
	@Test
	public void detailShowsCommentsAndCommentAndForwardReachTheServer() throws Exception {
		bindSina("读者丙");
		WeiboItemInfor info = null;
		for (Object o : WeiboListFragment.getJsonString_weibo(WeiboListFragment.base_url + "&count=100&page=1"))
			if ("5001".equals(((WeiboItemInfor) o).getId()))
				info = (WeiboItemInfor) o;
		Intent open = new Intent().putExtra("weoboInfo", info).putExtra("sname", "sina");
		WeiboInfoActivity d = Robolectric.buildActivity(WeiboInfoActivity.class, open).setup().get();
		assertEquals("新闻杂志", ((TextView) d.findViewById(R.id.wb_user_name)).getText().toString());
		assertEquals(info.getText(), d.wb_text.getText().toString());
		waitFor(() -> d.list.size() > 0);
		// The server lists comments newest first, so the oldest, 终于开通了！, is last.
		assertEquals("终于开通了！", ((WeiboContent) d.commentListAdapter.getItem(d.list.size() - 1)).getContent());

		d.findViewById(R.id.wb_pinglun).performClick();
		Intent ci = shadowOf(d).getNextStartedActivity();
		WeiboCommentActivity c = Robolectric.buildActivity(WeiboCommentActivity.class, ci).setup().get();
		c.findViewById(R.id.wb_send_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.wb_send_edit)).setText("终于等到了");
		c.findViewById(R.id.wb_send_btn).performClick();
		waitFor(c::isFinishing);
		assertTrue(hasComment("5001", "终于等到了"));

		d.findViewById(R.id.wb_zhuanfa).performClick();
		WeiboForwardActivity f = Robolectric.buildActivity(WeiboForwardActivity.class,
				shadowOf(d).getNextStartedActivity()).setup().get();
		CheckBox also = f.findViewById(R.id.wb_forward_mark);
		assertEquals("同时评论给新闻杂志", also.getText().toString());
		// With the box checked the forward also comments, so 值得一看 appears among 5001's comments
		// and as the bound user's newest status, retweeting 5001.
		also.setChecked(true);
		((EditText) f.findViewById(R.id.wb_send_edit)).setText("值得一看");
		f.findViewById(R.id.wb_send_btn).performClick();
		waitFor(f::isFinishing);
		assertTrue(hasComment("5001", "值得一看"));
		List<?> mine = WeiboListFragment.getJsonString_weibo("https://api.weibo.com/2/statuses/user_timeline.json?uid="
				+ DBHelper.getDBHelper().select_one("sina").userid);
		assertEquals("值得一看", ((WeiboItemInfor) mine.get(0)).getText());
		assertEquals("5001", ((WeiboItemInfor) mine.get(0)).getRetweeted().getId());

		// 没有网络时返回键仍能关闭详情
		shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The network is removed first so closing must not depend on a request.
		d.findViewById(R.id.wb_back).performClick();
		assertTrue(d.isFinishing());
	}

	/**
	 * Share extras for article 1001 with a relative image path and empty sname and shortID.
	 */
	static Intent article() {
		return new Intent().putExtra("type", "文章").putExtra("sname", "").putExtra("shortID", "").putExtra("nid", "1001")
				.putExtra("title", "城市公交新线路今日开通").putExtra("shareURL", "/img/news1001.png").putExtra("comment", "摘要");
	}

	@Test
	public void shareToBoundSinaReachesTheServerAndCloses() throws Exception {
		bindSina("分享者");
		WeibofenxiangActivity s = Robolectric.buildActivity(WeibofenxiangActivity.class, article()).setup().get();
		s.findViewById(R.id.fenxaing_xinlan).performClick();
		assertEquals(android.view.View.VISIBLE, s.findViewById(R.id.fenxaing_xinlan_jia).getVisibility());
		((EditText) s.findViewById(R.id.comment_view)).setText("推荐：城市公交新线路今日开通");
		s.findViewById(R.id.commit_img).performClick();
		waitFor(s::isFinishing);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		String posts = JsonDao.getInfo("http://cms.example/stub/posts?type=share");
		assertTrue(posts.contains("推荐：城市公交新线路今日开通") && posts.contains(PerfHelper.getStringData("set_user")));
	}

	@Test
	public void emptyTextIsRefusedAndWeChatMustBeInstalled() throws Exception {
		WeibofenxiangActivity s = Robolectric.buildActivity(WeibofenxiangActivity.class, article()).setup().get();
		((EditText) s.findViewById(R.id.comment_view)).setText("  ");
		// Two spaces count as empty.
		s.findViewById(R.id.commit_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());

		// Without the package com.tencent.mm the screen only toasts and starts nothing; once the
		// shadow package manager has it, the Intent targets it with the short link.
		s.findViewById(R.id.fenxaing_wx).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("尚未安装“微信”，无法使用此功能。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(s.getPackageManager()).installPackage(wx);
		s.findViewById(R.id.fenxaing_wx).performClick();
		Intent[] sent = new Intent[1];
		waitFor(() -> (sent[0] = shadowOf(s).getNextStartedActivity()) != null);
		assertEquals("com.tencent.mm", sent[0].getPackage());
		assertEquals("http://www.newsapp.example/s/1001", sent[0].getStringExtra("webpageUrl"));
		// 完整地址的图片也作缩略图（160x120 缩成 100x75，而不是方形的图标）
		WeibofenxiangActivity abs = Robolectric.buildActivity(WeibofenxiangActivity.class,
				article().putExtra("shareURL", "http://cms.example/img/news1002.png")).setup().get();
		// A full image URL makes the server's 160x120 PNG the thumbnail, scaled to keep its shape:
		// width 100 gives height 75.
		abs.findViewById(R.id.fenxaing_wx).performClick();
		waitFor(() -> (sent[0] = shadowOf(abs).getNextStartedActivity()) != null);
		byte[] thumb = sent[0].getByteArrayExtra("thumbData");
		assertEquals(75, android.graphics.BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getHeight());
	}
}
