/*
 * Hosts a collection screen built around one FavoritSecondView, a SecondScrollView that supplies a
 * header, three fixed tabs, their label views and the fragment shown for each tab. parttype is set
 * through newInstance and init, or restored from the saved bundle under KEY_CONTENT, and it is
 * written back in onSaveInstanceState. onCreateView keeps one FavoritSecondView for the fragment's
 * lifetime and wraps it in a new LinearLayout each time the view is built.
 */
package com.obtelix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.entity.part;
import com.ellavel.view.SecondScrollView;
import com.obtelix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义收藏页面
 */

public class PartFragment extends Fragment{
	private static final String KEY_CONTENT = "PartFragment:parttype";
	Context context;
	LinearLayout containers;
	String parttype;
	FavoritSecondView main_view;
	
	public static PartFragment newInstance(String type){
		PartFragment tf = new PartFragment();
		tf.init(type);
		return tf;
	}
	public void init(String type){
		this.parttype = type;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup view,
			Bundle savedInstanceState) {

		// State is restored only when init did not already set parttype.
		if(parttype == null){
			if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)){
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		context = inflater.getContext();
		// main_view survives view recreation. The old container first drops it, because adding a
		// view that still has a parent throws IllegalStateException.
		if(main_view==null){
			// The cast requires the host context to be a FragmentActivity.
			main_view=new FavoritSecondView((FragmentActivity) context);
			containers = new LinearLayout(context);
			containers.addView(main_view);
		}else{
			if(containers!=null){
				containers.removeAllViews();
			}
			containers = new LinearLayout(context);
			containers.addView(main_view);
		}
		return containers;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString(KEY_CONTENT, parttype);
	}
	/**
	 * 子分栏控制
	 */
	public class FavoritSecondView extends SecondScrollView{
		/**
		 * Scrolling of the tab strip is switched off as soon as the view is built.
		 */
		public FavoritSecondView(Context context) {
			super(context);
			setsecond_Canscroll(false);
		}
		@Override
		public void setHeaderView(int layout) {
			// Inflating with this as root attaches the header and returns this view, so the
			// lookups below search the whole view.
			View h = LayoutInflater.from(getContext()).inflate(layout, this);
			ImageView back = (ImageView) h.findViewById(R.id.back);
			back.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			((TextView)h.findViewById(R.id.head_ttile)).setText(R.string.setting_collect_title);
		}

		@Override
		public List<part> getParts() {
			// The tab order matters, because initFragment picks a fragment by index: 0 and 2 map
			// to the weibo list and 1 maps to TestListFragment.
			List<part> parts = new ArrayList<part>();

			part p = new part();
			p.part_name = "官方微博";
			p.part_sa = "weibo";
			p.part_type = "1000000000";
			parts.add(p);
			
			part p1 = new part();
			p1.part_name = "微人物";
			p1.part_sa = "AbsFavoritesActivitylistitemarticle";
			p1.part_type = "news";
			parts.add(p1);
			
			part p2 = new part();
			p2.part_name = "微博群";
			p2.part_sa = "AbsFavoritesActivitylistitempic";
			p2.part_type = "news";
			parts.add(p2);

			return parts;
		}

		@Override
		public Fragment initFragment(int index, String fragmentinfo) {
			// Only index 1 uses fragmentinfo; every other index gets a weibo list with the same
			// fixed type string.
			if (index==0){
				return TestWeiboListFragment.newInstance("1000000000");
			}else if(index==1){
				return TestListFragment.newInstance(fragmentinfo);
			}else {
				return TestWeiboListFragment.newInstance("1000000000");
			}
		}

		@Override
		public View getItem(final int index, final part info) {
			// Labels start in the unselected colour A5D3FA, and changePart switches the selected
			// one to F29800.
			TextView vi  = new TextView(getContext());
			vi.setText(info.part_name);
			vi.setTextSize(16);
			vi.setPadding(15, 4, 15, 4);
			vi.setGravity(Gravity.CENTER);
			vi.setTextColor(getResources().getColor(R.color.A5D3FA));
			return vi;
		}

		@Override
		public View getItem_move(int index, part parts) {
			ImageView iv = new ImageView(getContext());
			iv.setBackgroundResource(R.drawable.list_second_move);
			return iv;
		}

		@Override
		public LinearLayout.LayoutParams getInit_Secondlayoutparam(int width,
				int height) {
			// The requested height is ignored, and the tab strip is always 60 pixels tall.
			return new LinearLayout.LayoutParams(width, 60);
		}

		@Override
		public void changePart(View current) {
			((TextView)current).setTextColor(getResources().getColor(R.color.F29800));
			// The previous tab goes back to the unselected colour unless it is the one just
			// tapped.
			if(super.old_item != null && super.old_item != current){
				((TextView)super.old_item).setTextColor(getResources().getColor(R.color.A5D3FA));
			}
			// The fragment changes only when the tag differs from the previous tab's, so tapping
			// the selected tab again only recolours it; every tab view must carry a non-null tag.
			if(super.old_item == null || !current.getTag().equals(super.old_item.getTag())){
				super.old_item = current;
				changeFragment(current);
			}
		}
		
	}
}
