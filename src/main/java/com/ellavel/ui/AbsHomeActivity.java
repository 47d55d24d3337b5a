/*
 * Home screen base that sends clicks from the five section buttons and the settings button to the
 * subclass's dothings. The gallery fragment reports item taps through itemClick.
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.ellavel.R;
import com.ellavel.fragment.HomeGalleryFragment;

/**
 * 首页的基类：上方是首页画廊(HomeGalleryFragment)，下方是栏目按钮 main_part1..5 和设置按钮 title_right。
 * 按钮交给 dothings，画廊条目交给 itemClick。
 */
public abstract class AbsHomeActivity extends FragmentActivity implements HomeGalleryFragment.ItemClick, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		int[] ids = { R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5, R.id.title_right };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		// The gallery is added only on a fresh start; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			HomeGalleryFragment f = new HomeGalleryFragment();
			f.setItemClick(this);
			getSupportFragmentManager().beginTransaction().add(R.id.content, f).commit();
		}
	}

	@Override
	public void onClick(View v) {
		dothings(v);
	}

	public abstract void dothings(View v);
}
