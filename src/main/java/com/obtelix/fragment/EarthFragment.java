/*
 * Lists items of the given type through the ListFragment base. While its view exists it exposes a
 * static handler, so other code can push a Listitem with what 1 and have it placed at the top.
 * onDestroyView sets the handler to null, so a sender must check it first. A click publishes the
 * adapter's data to ShareApplication.items and opens ArticleActivity at that item's index.
 */
package com.obtelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.obtelix.ui.ArticleActivity;

import java.util.ArrayList;

/**
 * 地球栏目（3D 模式）：列出 "main" 的条目；打开期间推送来的带位置的条目(PushReceiver 经 handler 发
 * what 1, obj 为 Listitem)放到最前面。
 * Stand-in: the 3D globe is a renderer and is not rebuilt here; R.layout.earth is a plain list.
 */
public class EarthFragment extends ListFragment<Listitem> {
	/** 栏目打开时有效，关闭后为 null */
	public static Handler handler;

	public static EarthFragment newInstance(String type) {
		EarthFragment f = new EarthFragment();
		f.init(type);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 1 || listview == null)
					return;
				// With no adapter yet, an empty one is created so the pushed item still shows. The
				// loading indicator is then hidden because the list has content.
				if (list_adapter == null) {
					list_adapter = new ListAdapter(new ArrayList<Listitem>(), parttype);
					listview.setAdapter(list_adapter);
				}
				list_adapter.datas.add(0, (Listitem) msg.obj);
				list_adapter.notifyDataSetChanged();
				loading.setVisibility(View.GONE);
			}
		};
		return v;
	}

	@Override
	public void onDestroyView() {
		handler = null;
		super.onDestroyView();
	}

	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		// Reuses the recycled view only when it is a TextView; each row is the item title as plain
		// text.
		TextView tv = itemView instanceof TextView ? (TextView) itemView : new TextView(context);
		tv.setPadding(20, 20, 20, 20);
		tv.setTextSize(18);
		tv.setText(item.title);
		return tv;
	}

	@Override
	public View getListHeadview(Listitem item) {
		return null;
	}

	@Override
	public void itemClick(Listitem item, int position) {
		ShareApplication.items = list_adapter.datas;
		Intent i = new Intent(context, ArticleActivity.class);
		i.putExtra("item", item);
		// indexOf uses equals, so if duplicates exist the index of the first match is sent.
		i.putExtra("current_index", list_adapter.datas.indexOf(item));
		startActivity(i);
	}
}
