/*
 * Lists Listitem entries grouped by year, with a banner header, a secondary strip of text labels,
 * and long-press deletion when the part type starts with "AbsFavoritesActivity". Pages come as
 * JSON through HQJsonDao, with an offset built from page and count, or from the "listitemarticle"
 * table filtered by cid. Header and item sizes are scaled from the stored phone width. Clicking a
 * row opens WangqiListActivity with the item. parttype is saved in the state Bundle and restored
 * in onCreateView.
 */
package com.obtelix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;
import com.obtelix.dao.HQJsonDao;
import com.obtelix.ui.WangqiListActivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;

public class WangqiListFragment extends ListFragment<Listitem> {
	/**
	 * Bundle key under which parttype is kept across fragment recreation.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";

	public static ListFragment<Listitem> newInstance(String tyle) {
		WangqiListFragment tf = new WangqiListFragment();
		tf.init(tyle);
		return tf;
	}

	Drawable defaultimage;
	View listhead;
	Context context;
	ColorStateList csl_n;
	ColorStateList csl_r;
	/**
	 * header 的参数
	 */
	FrameLayout.LayoutParams headparam;
	/**
	 * item 的参数
	 */
	LinearLayout.LayoutParams itemparam;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			// A saved value is only used when parttype is still null, so a value set through
			// newInstance takes precedence.
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		context = inflater.getContext();
		hasADshow = false;
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onfindView(View view) {

		Resources res = getResources();
		csl_r = res.getColorStateList(R.color.list_item_title_r);
		csl_n = res.getColorStateList(R.color.list_item_title_n);
		// parttype is dereferenced here, so it must already be set by init or by the restore in
		// onCreateView.
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final Listitem li = (Listitem) parent
							.getItemAtPosition(position);
					new AlertDialog.Builder(context)
							.setMessage("您确认要删除本条记录吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// position counts header rows, so they are subtracted:
											// a press at position 3 with one header removes index
											// 2. The row leaves the adapter first, then the
											// favorite is deleted from the database by its nid.
											list_adapter.datas
													.remove(position
															- listview
																	.getHeaderViewsCount());
											list_adapter.notifyDataSetChanged();
											DBHelper.getDBHelper().delete_fav(
													"listitemfa",
													"nid=?",
													new String[] { li.nid });
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					// The long press is consumed, so no item click follows it.
					return true;
				}
			});
			setSecond(false);
		}
		// Page size for every request; with 1000, the first page asks for offset 1 and count 1000.
		count = 1000;
		// Banner height scales with width: a phone width of 720 gives 720*210/480 = 315.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 210 / 480;
		headparam = new FrameLayout.LayoutParams(
				PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		listview.setDivider(null);
		setSecond(false);
		// Integer division truncates: width 720 gives w = 175 and h = 127.
		int w = PerfHelper.getIntData(PerfHelper.phone_w) * 117 / 480;
		int h = PerfHelper.getIntData(PerfHelper.phone_w) * 85 / 480;
		itemparam = new LinearLayout.LayoutParams(w, h);
		setsecond_Canscroll(false);
		// The base class's onfindView runs only after all these settings are in place.
		super.onfindView(view);
	}

	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v;
		// Each part becomes one TextView label showing its part_name.
		v = (TextView) LayoutInflater.from(context).inflate(
				R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}

	@Override
	public void onSecondChange(View current, View oldview, View move) {
		// The new label gets the highlight colour and the previous one is reset; anything other
		// than a TextView is ignored.
		if (current instanceof TextView) {
			if (oldview != null) {
				((TextView) oldview).setTextColor(getResources().getColor(
						R.color.A5D3FA));
			}
			((TextView) current).setTextColor(getResources().getColor(
					R.color.F29800));
		}

	}

	@Override
	public View getListItemview(View itemv, Listitem data, int position) {
		if (itemv == null) {
			itemv = LayoutInflater.from(context).inflate(R.layout.listitem_wq,null);
		}
		TextView title = (TextView) itemv.findViewById(R.id.item_title);
		TextView content = (TextView) itemv.findViewById(R.id.item_des);
		// String concatenation turns a null field into the text "null", which is why both fields
		// missing gives "null    null" and is blanked below.
		String des = data.other + "    " + data.share_image;
		View list_content = itemv.findViewById(R.id.list_content);
		
		if (des != null && des.equals("null    null")) {
			des = "";
		}
		content.setText(des);
		TextView date = (TextView) itemv.findViewById(R.id.list_sec);
		// Rows are grouped by list_type. For types 2012, 2012, 2011 the first row shows the
		// "2012年《环球》" heading with a top background, the second is the last of its group and gets
		// the bottom background, and the third starts a new group. A group of one row gets only
		// the top background.
		if (position == 0 || !list_adapter.datas.get(position - 1).list_type.equals(data.list_type)) {
			date.setText(data.list_type +"年《环球》");
			date.setVisibility(View.VISIBLE);
			list_content.setBackgroundResource(R.drawable.setting_listbg_top_n);
		} else {
			if(position == list_adapter.datas.size() - 1 || !list_adapter.datas.get(position + 1).list_type.equals(data.list_type))
			{
				list_content.setBackgroundResource(R.drawable.setting_listbelow_n);
				date.setVisibility(View.GONE);
			}
			else
			{
				list_content.setBackgroundResource(R.drawable.setting_listcenter_n);
				date.setVisibility(View.GONE);
			}		
		}
		title.setText(data.title);	
		return itemv;
	}

	@Override
	public View getListHeadview(Listitem data) {
		// The header view is inflated once and reused, but its text, tag and image are refilled on
		// every call.
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(R.layout.headlist,
					null);
		}
		ImageView list_head_image = (ImageView) listhead
				.findViewById(R.id.head_image);
		TextView list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		list_head_view.setText(data.title);
		list_head_image.setTag(data.icon);
		list_head_image.setLayoutParams(headparam);

		// The icon is a relative path, so it is joined to Urls.main before loading.
		ShareApplication.mImageWorker.loadImage(Urls.main + data.icon, list_head_image);
		return listhead;
	}

	@Override
	public void itemClick(Listitem data, int position) {
		Intent i = new Intent();
		i.setClass(listview.getContext(), WangqiListActivity.class);
		// CLEAR_TOP brings back an existing WangqiListActivity in the task and clears activities
		// above it rather than stacking another one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("item", data);
		startActivity(i);
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		Resources res = ShareApplication.getApplication().getResources();
		// The offset starts at 1: page 0 with count 1000 asks for offset 1, and page 1 asks for
		// offset 1001.
		return HQJsonDao.getwqJsonString(
				res.getString(R.string.wqlist_url, Urls.main) + "&id="
						+ oldtype + "&offset=" + (page * count 
						+ 1) + "&count=" + count, oldtype);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class,
				"cid='" + oldtype + "'", page, count);
		Data data = null;
		// An empty query result gives null rather than an empty Data.
		if (al.size() != 0) {
			data = new Data();
			data.list = al;
		}
		return data;
	}
}
