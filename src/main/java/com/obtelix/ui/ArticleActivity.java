/*
 * Specialises the shared article screen. After a page loads, it calls a page script when the
 * item's description is missing or shorter than 5 chars. The comments button opens the comment
 * list for the current article's nid. The share menu entry opens the weibo share screen with the
 * article's fields, or shows a toast when offline. Every other click is passed to the base class.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.view.View;

import com.ellavel.ui.AbsArticleActivity;
import com.obtelix.R;
import com.utils.Utils;

/**
 * 文章的展现界面
 * 
 */
public class ArticleActivity extends AbsArticleActivity {
	/**
	 * 页面加载完成后执行的动作
	 */
	@Override
	public void onPageFinish() {
		// Null, empty or fewer than 5 chars all trigger get_link_info in the loaded page before
		// the base handling runs.
		if (current_item.des == null || "".equals(current_item.des) || current_item.des.length() < 5) {
			wv.loadUrl("javascript:get_link_info()");
			
		}
		super.onPageFinish();
	}

	@Override
	public void onArticle_Click(View v) {
		if (v.getId() == R.id.article_comments_btn) {// 评论列表
			Intent i = new Intent();
			i.setClass(this, ArticleCommentsActivity.class);
			i.putExtra("id", current_item.nid);
			startActivity(i);
		}
		// Runs for every click, including the comments button, so the base class still sees it.
		super.onArticle_Click(v);
	}

	/**
	 * 菜单中的功能 微博分享
	 */
	@Override
	public void onArticle_MenuClick(View v) {
		// Only the share button is handled here; any other menu view goes to the base class.
		if(v.getId()==R.id.article_share_btn){//微博分享
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
			} else {
				Intent i = new Intent();
				i.setClass(this, WeibofenxiangActivity.class);
				i.putExtra("type", "文章");
				i.putExtra("sname", "");
				i.putExtra("shortID", shortID);
				i.putExtra("nid", current_item.nid);
				i.putExtra("title", current_item.title);
				i.putExtra("shareURL", shareURL);
				i.putExtra("comment", current_item.des);
				startActivity(i);
			}
		}else
			super.onArticle_MenuClick(v);
	}
}
