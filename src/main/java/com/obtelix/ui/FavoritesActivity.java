/*
 * Shows saved favourites in two tabs, articles and pictures, built on the shared SecondScrollView.
 * The activity installs a FavoritSecondView and then its header. The view supplies the tab
 * definitions, the tab label views, the slider image and the fragment for each tab. changePart
 * recolours the tabs and swaps the fragment only when a different tab is chosen. The back key and
 * the header back image both finish the activity.
 */
package com.obtelix.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.entity.part;
import com.ellavel.view.SecondScrollView;
import com.obtelix.R;
import com.obtelix.fragment.TestListFragment;
import com.obtelix.fragment.TestPicListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 *
 */
public class FavoritesActivity extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		FavoritSecondView fv = new FavoritSecondView(this);
		setContentView(fv);
		fv.setHeaderView(R.layout.st_title);
	}
	public class FavoritSecondView extends SecondScrollView{
		public FavoritSecondView(Context context) {
			super(context);
			// Turns off the second-level scrolling of the base view for this screen.
			this.setsecond_Canscroll(false);
		}
		@Override
		public void setHeaderView(int r) {
			View v = LayoutInflater.from(getContext()).inflate(r, this);
			ImageView tv = (ImageView) v.findViewById(R.id.back);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FavoritesActivity.this.finish();
				}
			});
			((TextView)v.findViewById(R.id.head_ttile)).setText(R.string.setting_collect_title);
			
		}
		@Override
		public List<part> getParts() {
			// Both tabs use part_type "news"; they differ by part_sa, which is passed to the tab's
			// fragment as its key.
			List<part> list = new ArrayList<part>();
			part p1 = new part();
			p1.part_name = "文章";
			p1.part_sa = "AbsFavoritesActivitylistitemfa";
			p1.part_type = "news";
			list.add(p1);
			part p2 = new part();
			p2.part_name = "图片";
			p2.part_sa = "AbsFavoritesActivitylistitempicfa";
			p2.part_type = "news";
			list.add(p2);
			return list;
		}
		@Override
		public Fragment initFragment(int index, String part_sa) {
			Fragment f = null;
			// Index 0, the articles tab, uses the text list fragment; every other index uses the
			// picture list fragment.
			if(index == 0)
				f = TestListFragment.newInstance(part_sa);
			else
				f = TestPicListFragment.newInstance(part_sa);
			return f;
		}
		@Override
		public View getItem(int index, part p) {
			TextView vi = new TextView(getContext());
			vi.setText(p.part_name);
			vi.setTextSize(16);
			vi.setPadding(35, 4, 35, 4);
			vi.setGravity(Gravity.CENTER);
			vi.setTextColor(getResources().getColor(R.color.A5D3FA));
			return vi;
		}
		@Override
		public View getItem_move(int index, part p) {
			ImageView iv = new ImageView(getContext());
			iv.setBackgroundResource(R.drawable.list_second_move);
			return iv;
		}
		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int w, int h) {
			return new LinearLayout.LayoutParams(w, h);
		}
		@Override
		public void changePart(View v) {
			((TextView)v).setTextColor(getResources().getColor(R.color.F29800));
			// The previous tab, when it is another one, goes back to the normal color.
			if((old_item != null) && old_item != v)
				((TextView)old_item).setTextColor(getResources().getColor(R.color.A5D3FA));
			// Tags are compared, so tapping the tab that is already selected recolours it but does
			// not reload its fragment.
			if ((old_item == null) || !v.getTag().equals(old_item.getTag())) {
				old_item = v;
				changeFragment(v);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes here without calling the base class; other keys keep the base
		// behaviour.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
