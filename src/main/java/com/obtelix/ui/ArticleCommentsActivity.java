/*
 * Shows the comment list for the article whose id arrives in the "id" extra, hosting
 * ArticleCommentListFragment in R.id.content. The header count starts at "(0)". It is rewritten
 * whenever the fragment reports a new total through the OnReflashTotal callback. Tapping the
 * comment image opens the compose screen with the same id.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.entity.Data;
import com.obtelix.R;
import com.obtelix.fragment.ArticleCommentListFragment;

/**
 * 评论列表
 *
 */
public class ArticleCommentsActivity extends FragmentActivity {
	public ImageView comment_view ;
	public FragmentManager fragmentManager = null;
	public TextView how_text ;
	private String mId ;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view = (ImageView)findViewById(R.id.article_comment_img);
		how_text = (TextView)findViewById(R.id.how_comments);
		// Placeholder until the fragment's first callback supplies the real count.
		how_text.setText("(0)");
		comment_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", mId);
				intent.setClass(ArticleCommentsActivity.this, AritcleCommentActivity.class);
				startActivity(intent);
			}
		});
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ArticleCommentListFragment fragment = ArticleCommentListFragment.newInstance(mId);
		fragment.setNotDataCoast(R.string.article_comments_nodata);
		// Must be set before the transaction commits so the fragment can report totals as soon as
		// it loads.
		fragment.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.add(R.id.content,fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Only the back view is handled; other ids do nothing.
	 */
	public void onClick(View v) {
		final int action = v.getId();
		if (R.id.comment_back == action) {
			finish();
		} 
	};
	private ArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new ArticleCommentListFragment.OnReflashTotal() {
		
		@Override
		public void onReflash(Data data) {
    		// The total comment count comes from the data.date field of the reported Data, shown
    		// in parentheses, such as "(12)".
    		how_text.setText("("+data.date+")");
		}
	};
}
