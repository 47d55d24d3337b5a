/*
 * Article reader that shows one Listitem in a WebView, loaded by its nid, and lets the user step
 * through the shared ShareApplication.items list. current_index and current_item always change
 * together. show reloads the page, applies the stored text size and requests a short share link.
 * move finds the nearest entry that is a Listitem with a nid. The menu panel is toggled from the
 * title bar and holds the favourite action.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.weibo.WeiboDao;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;

/**
 * 文章阅读：网页显示文章，上一篇/下一篇在ShareApplication.items中移动，收藏，评论，分享菜单
 */
public class AbsArticleActivity extends Activity {
	public WebView wv;
	public Listitem current_item;
	/**
	 * Position of current_item in ShareApplication.items, or -1 when it is not found, in which
	 * case previous/next only show a toast.
	 */
	int current_index;
	/**
	 * shortID is filled asynchronously for each article and reset to empty on each show; shareURL
	 * is the item's icon.
	 */
	public String shortID = "", shareURL = "";
	View menu, loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.article_detail);
		menu = findViewById(R.id.article_menu);
		loading = findViewById(R.id.article_loading);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				onPageFinish();
			}
		});
		current_item = (Listitem) getIntent().getSerializableExtra("item");
		current_index = getIntent().getIntExtra("current_index", -1);
		List l = ShareApplication.items;
		// 没有下标时（头图）按nid在列表中找
		for (int i = 0; current_index < 0 && l != null && i < l.size(); i++) {
			// isArticle is tested first, so the cast and the nid compare only see Listitems that
			// have a nid.
			if (isArticle(l.get(i)) && current_item.nid.equals(((Listitem) l.get(i)).nid))
				current_index = i;
		}
		show();
	}

	static boolean isArticle(Object o) {
		return o instanceof Listitem && ((Listitem) o).nid != null;
	}

	/** 显示current_item：按set_text设字号，加载文章页，取短链接 */
	void show() {
		String size = PerfHelper.getStringData("set_text");
		// Maps the stored code to a zoom: "s" gives 85%, "b" gives 125%, and anything else,
		// including empty, gives 100%.
		wv.getSettings().setTextZoom("s".equals(size) ? 85 : "b".equals(size) ? 125 : 100);
		// onPageFinish hides the loading view again once the WebView reports the page done.
		loading.setVisibility(View.VISIBLE);
		wv.loadUrl(Urls.main + "/api_v2.php?action=article&id=" + current_item.nid);
		shareURL = current_item.icon;
		shortID = "";
		final Listitem it = current_item;
		// The reply can arrive after the user has moved to another article. The captured item is
		// compared with current_item so that a late link for an older article is dropped.
		WeiboDao.weibo_get_shortid(it.nid, new Handler() {
			public void handleMessage(Message msg) {
				// Message 10014 carries the short link in obj; the stored text is two spaces, the
				// title, a space, then the link.
				if (msg.what == 10014 && it == current_item)
					shortID = "  " + it.title + " " + msg.obj;
			}
		});
	}

	/** 在列表中从当前位置按step方向移到下一篇文章 */
	void move(int step) {
		List l = ShareApplication.items;
		// Walks from the neighbour in the step direction, skipping rows that are not articles.
		// With current_index -1 or no list, nothing moves. For example, at index 3 with step -1
		// and row 2 not an article, it checks row 2, then takes row 1.
		for (int i = current_index + step; l != null && current_index >= 0 && i >= 0 && i < l.size(); i += step) {
			if (isArticle(l.get(i))) {
				current_index = i;
				current_item = (Listitem) l.get(i);
				show();
				return;
			}
		}
		// Reached when no article lies in that direction, telling the user this is the first or
		// last one.
		Utils.showToast(step < 0 ? R.string.article_first : R.string.article_last);
	}

	public void onPageFinish() {
		loading.setVisibility(View.GONE);
	}

	public void onArticle_Click(View v) {
		int id = v.getId();
		if (id == R.id.article_back) {
			finish();
		} else if (id == R.id.article_pre) {
			move(-1);
		} else if (id == R.id.article_next) {
			move(1);
		} else if (id == R.id.article_menu_btn) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	public void onArticle_MenuClick(View v) {
		if (v.getId() == R.id.article_fav_btn) {
			DBHelper db = DBHelper.getDBHelper();
			// Deleting by nid first keeps one favourite row per article, even when it is saved
			// twice.
			db.delete_fav("listitemfa", "nid=?", new String[] { current_item.nid });
			// a favourite is stored as a plain article, not as the head row it may have been opened from
			String head = current_item.ishead;
			current_item.ishead = null;
			db.insertObject(current_item, "listitemfa");
			// ishead is restored so the open item keeps its original value after it is saved.
			current_item.ishead = head;
			Utils.showToast(R.string.fav_success);
		}
		// The menu closes after any menu click, not only after the favourite button.
		menu.setVisibility(View.GONE);
	}
}
