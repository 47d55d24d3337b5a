/*
 * Reuses the comment screen to repost. It changes the title, shows the checkbox and sends through
 * weibo_repost with the checkbox state as is_comment. Unlike the parent, it sends empty text too.
 */
package com.ellavel.weibo;

import android.view.View;
import android.widget.CheckBox;

/**
 * 转发一条微博（extras sid、sname），可同时评论给原作者（mark_textView 即那个勾选框）
 */
public class WeiboForwardActivity extends WeiboCommentActivity {

	@Override
	public void findView() {
		super.findView();
		title_textView.setText("转发微博");
		mark_textView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean send(String text) {
		WeiboDao.weibo_repost(sname, sid, text, ((CheckBox) mark_textView).isChecked(), handler);
		return true;
	}
}
