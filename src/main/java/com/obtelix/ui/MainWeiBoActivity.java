/*
 * Shows the weibo list for the id passed as the "wb_id" extra, with the title taken from the
 * serializable "info" extra, which must be present or setting the title fails. A back control with
 * id comment_back closes the screen.
 */
package com.obtelix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.fragment.TestWeiboListFragment;

public class MainWeiBoActivity extends FragmentActivity {
	public FragmentManager fragmentManager = null;
	private String mId;
	TextView title = null;
	WeiboItemInfor info = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since a window feature has to be requested before
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("wb_id");
		setContentView(R.layout.main_weibo_activity);
		info = (WeiboItemInfor) getIntent().getSerializableExtra("info");
		title = (TextView) findViewById(R.id.title);
		title.setText(info.getName());
		FragmentTransaction fragmentTransaction;
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// A recreated activity keeps the list fragment that the manager restores.
		ListFragment<WeiboItemInfor> fragment = TestWeiboListFragment.newInstance(mId);
		if (savedInstanceState == null)
			fragmentTransaction.add(R.id.content, fragment);
		fragmentTransaction.commit();
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.comment_back:
			this.finish();
			break;
		}
	}
}
