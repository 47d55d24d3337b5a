/*
 * Shows the "qkh" issue list as a cover-flow gallery. The first onCreateView fills it from the
 * local cache, then initData fetches a fresh list on a background thread and posts the result to a
 * Handler that rebuilds the gallery. Selecting a cover writes its other and share_image fields
 * into the title, and clicking one opens WangqiListActivity with that item. The inflated view is
 * kept when the view is recreated and moved into a new wrapper LinearLayout each time.
 */
package com.obtelix.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.obtelix.R;
import com.obtelix.adapter.ImageAdapter;
import com.obtelix.dao.HQJsonDao;
import com.obtelix.ui.WangqiListActivity;
import com.obtelix.view.CoverFlow;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;

@SuppressLint({ "NewApi", "ParserError", "ValidFragment" })
public class CoverflowFragment extends Fragment {
	public static final String KEY_PARAM1 = "CoverflowFragment:param1";
	// Set by the one-argument constructor, saved in the instance state, and restored only while
	// still null.
	public String  param_type; 
	ImageAdapter imageAdapter;
	public Context con;
	LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	public View main_view;
	LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

	Data d;
	// The empty constructor lets the system recreate the fragment; param_type then comes back from
	// the saved state.
	public CoverflowFragment() {
	}
	public CoverflowFragment(String  type) {
		param_type = type;
	}
	public static CoverflowFragment getFragment(String  type) {
		return new CoverflowFragment(type);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_PARAM1, param_type);
		super.onSaveInstanceState(outState);
	}
	
	public LinearLayout containers;
	CoverFlow cf;
	TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup group, Bundle savedInstanceState) {
		if(param_type == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_PARAM1)){
			param_type = savedInstanceState.getString(KEY_PARAM1);
		}
		// Only the first call builds the view, listeners and data; later calls reuse main_view and
		// its gallery.
		if(main_view == null){
			main_view = inflater.inflate(R.layout.coverflow, null);
			cf = (CoverFlow) main_view.findViewById(R.id.covervew);
			title = (TextView) main_view.findViewById(R.id.covertitle);
			title.setGravity(Gravity.CENTER);
			title.setText("正在加载...");

		    cf.setFadingEdgeLength(0);
			cf.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Listitem item = (Listitem) parent.getItemAtPosition(position);
					title.setText(item.other+"\n"+item.share_image);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
				
			});
			// 先显示本地缓存的数据
			Data d=null;
			try {
				// Cached rows are shown immediately, before the network refresh started by
				// initData replaces them.
				d=getDatas("qkh");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(d!=null){
				initGallery(inflater.getContext(),d);
			}
				
			//添加监听器
	        cf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent();
					i.setClass( title.getContext(), WangqiListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Listitem item=(Listitem) parent.getItemAtPosition(position);
					i.putExtra("item", item);
					startActivity(i);
				}
			});
			//得到上下文
			con = inflater.getContext();
			//设置布局
			main_view.setLayoutParams(ll);
			containers =new LinearLayout(inflater.getContext());
			containers.addView(main_view);
			containers.setLayoutParams(ll);
			initData();
			
		}else{
			// main_view still sits in the previous wrapper, and Android refuses to add a view that
			// already has a parent, so the old wrapper is emptied first.
			if(this.containers != null){
				this.containers.removeAllViews();
			}
			//设置布局
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			main_view.setLayoutParams(ll);
			containers =new LinearLayout(inflater.getContext());
			containers.addView(main_view);
			containers.setLayoutParams(ll);

		}
		return containers;
	}

	@Override
	public void onPause(){
		ShareApplication.download = null;
		super.onPause();
		
	}
	
	// Reverses d.list in place, so the gallery shows the stored order backwards, and starts the
	// selection at size*200-1, which is 999 for five items; a null or empty list leaves the
	// current adapter untouched.
	public void initGallery(Context con,Data d){
		if (d.list != null && d.list.size() > 0) {
			//转换ArryList里面的数据的位置
			Collections.reverse(d.list);
			//创建adapter
			imageAdapter = new ImageAdapter(con, d.list,cf);
			//设置cf的adater
			cf.setAdapter(imageAdapter);
			//默认选中脚标
			cf.setSelection(d.list.size()*200-1, true);
			//动画时间
			cf.setAnimationDuration(500);
		}
	}
	// Bound to the Looper of the thread that constructs the fragment. Message 1 shows the field d
	// filled by initData, 4 reports a network failure and 10004 a response that could not be
	// parsed.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initGallery(con,d);
				break;
			case 4:
				Utils.showToast(R.string.network_connection_exception);
				break;
			case 10004:
				Utils.showToast(R.string.no_data);
				break;
			}
		};
	};
	//从网络请求期刊列表数据
		public void initData() {
			title.setText("正在加载.....");
				// The request runs off the calling thread; the result is stored in the field d and
				// shown only after message 1 reaches the handler.
				new Thread() {
					@Override
					public void run() {
						ShareApplication.getApplication().getResources();
						String qikan = ShareApplication.shaer.getResources().getString(
								R.string.qklist_url, Urls.main);
						try {
							// This call also replaces the cached "qkh" rows that getDatas reads on
							// the next first view creation.
							d = HQJsonDao.getJsonString(qikan,"qkh");
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
							// A JSONException means the server's answer could not be parsed and is
							// reported as no data; any other failure is reported as a connection
							// problem.
							if(e instanceof JSONException){
								handler.sendEmptyMessage(10004);
								
								}else{
								handler.sendEmptyMessage(4);
								}
						}
					}
				}.start();
		}
		// Reads the first listitemhead row and up to 100 listitemarticle rows for oldtype; returns
		// null when there are no article rows, even if a head row exists.
		public static Data getDatas(String oldtype) throws Exception {
			DBHelper db = DBHelper.getDBHelper();
			Listitem head = (Listitem) db.select_Obj_1("listitemhead",
					Listitem.class, "cid='" + oldtype + "'");
			ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class, "cid='"
					+ oldtype + "'", 0, 100);
			Data d;
			if (al.size() != 0) {
				d = new Data();
				d.list = al;
				d.obj = head;
			} else {
				d = null;
			}
			return d;
		}
}
