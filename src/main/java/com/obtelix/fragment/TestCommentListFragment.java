/*
 * Lists comments as plain rows showing the title, the description and the time, inflated from
 * article_comment_items. parttype is restored from and saved to the bundle under KEY_CONTENT, the
 * same way the other list fragments do it. There is no list header, and row taps do nothing.
 */
package com.obtelix.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;

public class TestCommentListFragment extends ListFragment<Listitem>{
	private static final String KEY_CONTENT = "TestCommentListFragment:parttype";
	Drawable defaultimage;
	View listhead;
	public static ListFragment<Listitem> newInstance(String type){
		TestCommentListFragment tf = new TestCommentListFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// The bundle is used only when init left parttype null.
		if(parttype == null){
			if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)){
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}

		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	@Override
	public void onfindView(View view) {
		getResources();
		// The secondary bar is turned off before the base class sets up the view.
		setSecond(false);
		super.onfindView(view);
	}
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// Rows are inflated only when the list passes in no recycled view.
		if(itemView==null){
			itemView = LayoutInflater.from(context).inflate(R.layout.article_comment_items, null);
		}
		TextView title = (TextView)itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView)itemView.findViewById(R.id.article_comment_des);
		TextView time = (TextView)itemView.findViewById(R.id.article_comment_time);

		String des = item.des;
		// The literal text "null" is shown as empty, and a real null is passed on unchanged.
		if(des!=null && "null".equals(des)){
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.u_date);
		return itemView;
	}
	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}
	@Override
	public void itemClick(Listitem item, int position) {
	}
}
