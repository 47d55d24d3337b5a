/*
 * Extends the base forward screen, prefixing its mark label with the "username" extra.
 */
package com.obtelix.ui;

public class WeiboForwardActivity extends com.ellavel.weibo.WeiboForwardActivity {

	@Override
	public void findView() {
		super.findView();
		mark_textView.setText("同时评论给"+getIntent().getStringExtra("username"));
	}
	
}
