/*
 * Shows a tabbed list of microblog items inside a fragment. initSecond reads the sub-tabs for
 * parttype from the local part_list table and builds a row of tab labels with matching slider
 * images. A tap on a tab (dealSecondClieck) stores the current list in the static listCache and
 * animates the slider through startSlip. When the animation ends, the cached list is restored or
 * initData fetches a new one. initData, loadmore and the pull-to-refresh GetDataTask fetch off the
 * main thread, using either the timeline endpoint (tab key officialwb) or the CMS endpoint
 * (list_Fromnet_wb). They store the result in the shared field data and post codes to handler,
 * whose case 1 runs update on the main thread to bind or append the WbListAdapter.
 */
package com.obtelix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.view.PullToRefreshListView;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboGaunliAdapter;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.adapter.WbListAdapter;
import com.obtelix.ui.MainWeiBoActivity;
import com.obtelix.ui.WeiboInfoActivity;
import com.utils.BaseActivity;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListFragment extends Fragment implements BaseActivity{

	String parttype;
	/**
	 * Bundle key under which onSaveInstanceState stores parttype, so a fragment made through the
	 * empty constructor can get it back in onCreateView.
	 */
	private static final String KEY_CONTENT = "weiboListFragment:parttype";
	ClientShowAd cad;
	/**
	 * Timeline request prefix; the fetch methods append &count and &page, and getInfo_weibo then
	 * appends uid and e.
	 */
	public static final String base_url = "https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_WEIBO_APP_KEY&uid=1265998927";

	/**
	 * CMS prefix ending in "action="; list_Fromnet_wb appends the tab key as the action, then
	 * offset, count and ShareApplication.mainurl.
	 */
	public static String list_url_weiyan = "http://cms.example/api_v2.php?action=";

	/**
	 * Static, so cached tab lists outlive any single fragment instance; keyed by tab key, written
	 * in dealSecondClieck, read in startSlip and emptied by clean.
	 */
	public static Map<String, datatrans> listCache = new HashMap<String, datatrans>();
	/**
	 * Matches the created_at text in timeline JSON; Locale.US lets English day and month names
	 * parse whatever the device language is.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	
	/** 总体布局 */
	private View main_view;
	LinearLayout container;
	/**
	 * Key of the selected tab. It stays "" until the first slide finishes, so the first automatic
	 * click never matches the repeat check.
	 */
	public String oldtype = "";

	/**
	 * Set to 0 by findView and to 1 by initData and refresh. loadmore raises it, but only the
	 * officialwb URL reads it; the CMS branches always pass 0 as their page.
	 */
	public int page = 1;
	int pageSize = 15;

	ImageView[] moves;
	HorizontalScrollView second_content;
	TextView[] second_tv;
	LinearLayout second_items;
	View oldview;
	ImageView oldmove;
	LinearLayout move_items;
	/**
	 * The footer click only starts a load while this is true; it goes false when load-more begins
	 * and true again on success, in update or on a cache restore.
	 */
	boolean isloadcomplete = true;
	/**
	 * Page size for CMS requests; timeline requests use pageSize.
	 */
	final int count = 15;
	public View second_left, second_right;
	Context context;
	private WbListAdapter list_adapter = null;
	ListView listview = null;

	int firstitem, totalitem, visitem;
	public int currentid;
	List<Listitem> em;

	View list_footer;
	View footer_info;
	ProgressBar footer_pb;
	TextView footer_text;
	/**
	 * Written by background threads and read by update on the main thread after message 1.
	 */
	Data data = null;// 获取到的数据对象
	/**
	 * Set by any scroll-state change or refresh and cleared by a footer click, so each further
	 * load-more needs fresh list movement first.
	 */
	boolean isloading = false;
	public boolean hashead = true;
	boolean refresh = false;
	float f = 0.0F;

	ProgressBar processbar;
	TextView reload;
	View loading;

	/**
	 * Stores the tab group; with the empty constructor parttype stays null until onCreateView
	 * restores it from saved state.
	 */
	public WeiboListFragment(String type) {
		parttype = type;
		list_adapter = null;
	}

	public WeiboListFragment() {
	}

	/**
	 * 返回内容页面
	 */
	public static WeiboListFragment newInstance(String type) {
		return new WeiboListFragment(type);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// Restores only when the constructor did not already set the type.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		context = inflater.getContext();
		// The inflated view is built once and kept. Later calls wrap the same view in a new
		// LinearLayout, after emptying the old wrapper so main_view has no parent when it is added
		// again.
		if (main_view == null) {
			container = new LinearLayout(context);
			main_view = inflater.inflate(R.layout.main_list, null);
			initListFragment(context, main_view, parttype);
			container.addView(main_view);
		} else {
			container.removeAllViews();
			container = new LinearLayout(context);
			container.addView(main_view);
		}
		return container;
	}

	/**
	 * Sets the context, the view and the type, and drops any adapter, so the next data arrival
	 * builds a new one; findView then wires everything up.
	 */
	public void initListFragment(Context ac, View main_view, String type) {

		this.context = ac;
		this.main_view = main_view;
		list_adapter = null;
		parttype=type;
		findView();

	}

	@Override
	public void findView() {
		listview = (ListView) main_view.findViewById(R.id.infomationlist);
		list_footer = LayoutInflater.from(context).inflate(R.layout.footer,
				null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info = list_footer.findViewById(R.id.info);
		// Zero until initData, refresh or a cache restore sets it.
		page = 0;
		loading = main_view.findViewById(R.id.loading);
		move_items = (LinearLayout) main_view.findViewById(R.id.move_items);
		second_left = main_view.findViewById(R.id.second_left);
		second_right = main_view.findViewById(R.id.second_rigth);
		second_right.setVisibility(View.GONE);
		// Loading views and listeners must exist before initSecond, whose delayed automatic click
		// ends up in initData.
		initloadprocess();
		addListener();
		initSecond();
		listview.setDivider(null);
		listview.setDividerHeight(0);
		list_footer.findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
	}

	
	/**
	 * Builds one label per part row whose part_type equals parttype, up to 100. Each label gets
	 * the tag "<part_sa>_<index>", e.g. "weiboqun_2"; everywhere else the tag is split on "_", the
	 * first piece being the tab key and the second the index into moves.
	 */
	public void initSecond() {
		second_content = (HorizontalScrollView) main_view
				.findViewById(R.id.second_content);

		oldtype = "";
		second_items = (LinearLayout) main_view.findViewById(R.id.second_items);
		FrameLayout second_allitem = (FrameLayout) main_view
				.findViewById(R.id.seccond_allitem);
		FrameLayout.LayoutParams llps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		second_allitem.setLayoutParams(llps);
		// The detector only calls the default fling handling, and onTouch returns false, so the
		// scroll view still scrolls normally.
		GestureDetector mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						return super.onFling(e1, e2, velocityX, velocityY);
					}

				});

		second_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mGestureDetector.onTouchEvent(arg1);
				return false;
			}
		});
		boolean first = true;
		final DBHelper db = DBHelper.getDBHelper();
		List<part> parts = null;
		try {
			parts = db.select_col("part_list", part.class, "part_type='"
					+ parttype + "'", 0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Number of tabs; sizes the moves and second_tv arrays so index i in both refers to the
		// same tab.
		final int count = parts.size();
		moves = new ImageView[count];
		second_tv = new TextView[count];
		second_items.removeAllViews();
		for (int i = 0; i < count; i++) {
			part p = parts.get(i);
			TextView tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.second_text, null);
			second_tv[i] = tv;
			// The first label becomes oldview, which the delayed code clicks to open the default
			// tab.
			if (first) {
				oldview = tv;
				first = false;
			}
			tv.setText(p.part_name);
			tv.setClickable(true);
			tv.setTag(p.part_sa + "_" + i);
			tv.setOnClickListener(dealSecondClieck);
			second_items.addView(tv);
		}
		// 等待标签布局完成后按其宽度创建滑块
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Each slider is as wide as its label and starts invisible; only the selected
				// tab's slider is shown, by updataCurView.
				boolean isfirst = true;
				move_items.removeAllViews();
				for (int i = 0; i < count; i++) {
					int w = second_tv[i].getWidth();
					second_tv[i].getHeight();
					moves[i] = new ImageView(context);
					if (isfirst) {
						oldmove = moves[i];
						isfirst = false;
					}
					moves[i].setScaleType(ImageView.ScaleType.FIT_XY);
					moves[i].setBackgroundResource(R.drawable.list_second_move);
					FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(w,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					moves[i].setLayoutParams(l);
					moves[i].setVisibility(View.INVISIBLE);
					move_items.addView(moves[i]);
				}
				// A second short delay, then a simulated click on the first label, so the default
				// tab loads by the same path as a user tap.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (oldview != null) {
							dealSecondClieck.onClick(oldview);
						}
					}
				}, 10);
			}
		}, 10);

	}

	public View.OnClickListener dealSecondClieck = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 重复点击，直接返回
			if (oldtype.equals(v.getTag().toString().split("_")[0])) {
				return;
			}
			// For these two tab keys the sina row of the binding table is checked. A mark of
			// "false" opens WeiboBangdingActivity and returns before any tab state changes.
			if("weirenwu".equals(v.getTag().toString().split("_")[0]) || "weiboqun".equals(v.getTag().toString().split("_")[0])){
				// 判断当前用户是否绑定过新浪微博
				DBHelper db = DBHelper.getDBHelper();
				Map<String,String> map = db.select_weibomar().get("sina");
				if("false".equals(map.get("mark"))){
					//没有绑定，跳转到绑定界面 
					Intent intent = new Intent();
					// The binding URL is pushbind plus the stored user id and sname=sina.
					intent.putExtra("m_mainurl", WeiboGaunliAdapter.pushbind+"&uid="+PerfHelper.getStringData("set_user")+"&sname="+"sina");

					intent.putExtra("sname", "sina");
					intent.setClass(context, WeiboBangdingActivity.class);
					context.startActivity(intent);

					return;
				}
			}
			// 上一个tab的list需要缓存
			if (list_adapter != null && list_adapter.infos != null&&list_adapter.infos.size()>0) {
				// Only a non-empty list is cached, with its page, load flag and footer count; an
				// empty tab is fetched again on return. The adapter is then emptied and the
				// loading overlay shown for the new tab.
				listCache.put(oldtype, new datatrans(list_adapter.infos, page, isloadcomplete,listview.getFooterViewsCount()));
				list_adapter.infos = new ArrayList<WeiboItemInfor>();
				list_adapter.notifyDataSetChanged();
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				loading.setVisibility(View.VISIBLE);
			}
			// The footer comes back later from the cache entry or through handler message 6.
			listview.removeFooterView(list_footer);
			ShareApplication.cache_path = v.getTag().toString().split("_")[0];
			// The tag's index picks the target slider. oldtype changes only when the slide
			// animation ends, in startSlip.
			if (moves[Integer.parseInt(v.getTag().toString().split("_")[1])] != null)
				startSlip(v,
						moves[Integer.parseInt(v.getTag().toString().split("_")[1])]);
		}
	};

	/**
	 * Runs on the main thread for message 1. initData and refresh set list_adapter to null before
	 * sending 1, so they get a new adapter; load-more keeps the adapter and appends to it. Message
	 * 2 or 6 then sets the footer.
	 */
	public void update() {
		ShareApplication.cache_path = oldview.getTag().toString().split("_")[0];	
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {// 解析成功
			isloadcomplete = true;
			if (list_adapter == null) {
				list_adapter = new WbListAdapter(
						context, data.list, listview,oldtype);
				listview.setAdapter(list_adapter);
				// 第一次加载，判断长度，是否显示加载更多
				if (data.list.size() < 1) {
					handler.sendEmptyMessage(2);// 显示加载完毕
				} else {

					handler.sendEmptyMessage(6);// 显示加载更多

				}
			} else {
				list_adapter.addDatas(data.list);
				if (data.list.size() < 1) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(6);
				}
			}
		}
		// netstate is true only when the last helper call found no network. So this extra message
		// 2 removes the just-added footer for every tab except officialwb with a network, because
		// 2 is queued after 6.
		if(PerfHelper.getBooleanData("netstate")||!oldtype.equals("officialwb"))
		handler.sendEmptyMessage(2);
	}

	/**
	 * Tapping the loading text retries initData for the current tab.
	 */
	public void initloadprocess() {
		reload = (TextView) main_view.findViewById(R.id.loading_text);
		processbar = (ProgressBar) main_view.findViewById(R.id.processbar);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources().getString(R.string.loading));
				initData(oldtype);
			}
		});

	}

	/**
	 * Page 1 becomes 2 before the request; on success page goes up again. Example: after initData
	 * page is 1, the first load-more asks for page=2 and leaves page at 3.
	 */
	public void loadmore() throws Exception {
		if (page == 1) {
			page++;
		}
		Thread thread = new Thread() {
			String old;

			@Override
			public void run() {
				// Snapshot of the tab key; if the user switches tabs during the request, message 1
				// is not sent.
				old = oldtype;
				try {
					if (old.equals("officialwb")) {
						String url = base_url + "&count=" + pageSize+"&page="+page;
						List<WeiboItemInfor> info = getJsonString_weibo(url);
						if(data==null){
							data = new Data();
						}
						// Timeline results replace the list in the shared data object rather than
						// creating a new one.
						data.list= info;
					}else if (old.equals("weiboqun")) {
						data = list_Fromnet_wb(list_url_weiyan, oldtype, 0,
								count, true,parttype);

					}  else {
						String str;
						if (oldtype.equals("weirenwu")) {
							str="weirenwu";
						} else {
							str=oldtype;
						}
						data = list_Fromnet_wb(list_url_weiyan, str, 0, count, true,parttype);
					}
					if (data == null || data.list == null || data.list.size() <= 0) {
						handler.sendEmptyMessage(2);// 未取到数据
					} else {// 解析成功
						if (oldtype.equals(old)) {// 数据未变化时才能去修改状态，否则丢弃该数据
							isloadcomplete = true;
							handler.sendEmptyMessage(1);
							page++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A JSON parse failure only removes the footer (message 2). Any other failure,
					// including the SocketException the helpers throw, shows the network toast
					// (message 4).
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Posted through handler so the footer views are touched on the main thread; resets the footer
	 * to its idle text with the spinner hidden.
	 */
	private void initfooter() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				footer_text.setText(context.getResources().getString(R.string.loading_n));
				footer_pb.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void addListener() {
		footer_info.setOnClickListener(new View.OnClickListener() {// 加载更多
					@Override
					public void onClick(View v) {
						// Needs both a scroll since the last load (isloading) and a finished
						// previous load (isloadcomplete).
						if (isloading && isloadcomplete) {// 加载完成时才能点击
							try {
								footer_text.setText(context.getResources().getString(R.string.loading));
								footer_pb.setVisibility(View.VISIBLE);
								isloadcomplete = false;
								isloading = false;
								loadmore();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				WeiboItemInfor info = (WeiboItemInfor) parent.getItemAtPosition(position);
				// officialwb items open WeiboInfoActivity with the item serialized in a Bundle;
				// items of other tabs open MainWeiBoActivity with the id and the item.
				if (oldtype.equals("officialwb")) {
					if (info != null) {
						intent = new Intent(context, WeiboInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("weoboInfo", info);
						intent.putExtra("sname", "sina");
						intent.putExtras(bundle);
						datatrans datatrans = listCache.get(oldtype);

						startActivity(intent);
					}
				} else {
					if (info != null) {
						Intent i = new Intent(context, MainWeiBoActivity.class);
						i.putExtra("wb_id", info.getId());
						i.putExtra("info", info);
						context.startActivity(i);
					}
				
				}

			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Any scroll-state change arms the load-more footer.
				isloading = true;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		((PullToRefreshListView)listview).setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
					// Each pull starts a new GetDataTask.
					new GetDataTask().execute();
			}
		});
	}

	/**
	 * Refresh path: same branches as initData but inside an AsyncTask, without clearing the
	 * adapter first. On success list_adapter is nulled, so update replaces the list instead of
	 * appending.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String old = oldtype;
			try {
				page=1;
				isloading=true;
				if (oldtype.equals("officialwb")) {
					isloadcomplete = true;
					String url = base_url + "&count=" + pageSize+"&page="+page;
					List<WeiboItemInfor> info = getJsonString_weibo(url);
					if(data==null){
						data = new Data();
					}
					data.list= info;
				}else if (oldtype.equals("weiboqun")) {
					isloadcomplete = true;
					data = list_Fromnet_wb(list_url_weiyan, oldtype, 0,
							count, true,parttype);

				}  else {
					isloadcomplete = true;
					String str;
					if (oldtype.equals("weirenwu")) {
						str="weirenwu";
					} else {
						str=oldtype;
					}
					data = list_Fromnet_wb(list_url_weiyan, str, 0, count, true,parttype);
				}
				if (data != null) {
					if (data.list == null || data.list.size() <= 0) {
						handler.sendEmptyMessage(2);// 未取到数据
					} else {// 解析成功
						if (oldtype.equals(old)) {// 数据未变化时才能去修改状态，否则丢弃该数据
							list_adapter = null;
							handler.sendEmptyMessage(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof JSONException) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
			// The result is unused; onPostExecute only ends the pull-to-refresh state.
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			((PullToRefreshListView)listview).onRefreshComplete("parttype");
			super.onPostExecute(result);
		}
	}

	/**
	 * Swaps in an empty list without notifying the adapter; initData calls it from its background
	 * thread before fetching.
	 */
	public void clearAdapter(){
		
		if(list_adapter!=null){
			list_adapter.infos=new ArrayList<WeiboItemInfor>();
		}
	}
	@Override
	public void initData(String type) {
		// Shows the loading overlay, closes any pull-to-refresh state and resets page before the
		// background fetch.
		loading.setVisibility(View.VISIBLE);
		((PullToRefreshListView)listview).onRefreshComplete("parttype");
		page=1;
		Thread thread = new Thread() {
			String old;
            
			@Override
			public void run() {
				old = oldtype;
				try {
					clearAdapter();
					if (old.equals("officialwb")) {
						String url = base_url + "&count=" + pageSize+"&page="+page;
						List<WeiboItemInfor> info = getJsonString_weibo(url);
						if(data==null){
							data = new Data();
						}
						data.list= info;
					}else if (old.equals("weiboqun")) {
						data = list_Fromnet_wb(list_url_weiyan, oldtype, 0,
								count, true,parttype);

					}  else {
						String str;
						if (oldtype.equals("weirenwu")) {
							str="weirenwu";
						} else {
							str=oldtype;
						}
						data = list_Fromnet_wb(list_url_weiyan, str, 0, count, true,parttype);
					}
					if (data != null) {// 为空时保留原来的页面
						if (data.list == null || data.list == null
								|| data.list.size() <= 0) {
							handler.sendEmptyMessage(2);// 未取到数据
						} else {// 解析成功
							if (oldtype.equals(old)) {// 数据未变化时才能去修改状态，否则丢弃该数据
								list_adapter = null;
								handler.sendEmptyMessage(1);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof JSONException) {
						// Unlike loadmore and refresh, a parse failure here shows the no-data
						// toast (10004) instead of message 2.
						handler.sendEmptyMessage(10004);
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			}

		};
		thread.start();
	}

	/**
	 * Created in a field initializer, so it runs on the thread that built the fragment. Codes: 1
	 * bind data, 2 no more pages, 4 network error, 6 show footer, 10004 no data, 10005 image
	 * loaded.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			case 2:// 无页数了
				// Guards keep removeFooterView from running when the footer is not attached.
				if(listview!=null&&list_footer!=null&&listview.getFooterViewsCount()>0)
					listview.removeFooterView(list_footer);
				initfooter();
				break;
			case 4:// 网络异常
				Toast.makeText(context, R.string.network_error, 1000).show();
				loading.setVisibility(View.GONE);
				initfooter();
				break;
			case 6:// 加载更多按钮
				if(listview!=null&&list_footer!=null&&listview.getFooterViewsCount()==0)
					listview.addFooterView(list_footer);
				break;
			case 10004:
				Utils.showToast(R.string.no_data);
				loading.setVisibility(View.GONE);
				initfooter();
				break;
			case 10005:// 页面项目上图片显示
				// The list row's ImageView is found by the tag holding its image URL; if that row
				// has been recycled away, nothing happens.
				DataTransport dt = (DataTransport) msg.obj;
				View v = listview.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);// 显示出来
					if (list_adapter != null) {
						list_adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	/**
	 * Moves the current slider by the gap between the target label's left edge and the slider's
	 * left edge. Example: label at 240 and slider at 80 slide it 160 px in 200 ms.
	 */
	public void startSlip(final View view, final View move) {

		int time = 200;
		TranslateAnimation ta = null;
		
		ta = new TranslateAnimation(0, view.getLeft() - oldmove.getLeft(), 0, 0);
		ta.setDuration(time);
		// With no fill the slider jumps back when the animation ends, where updataCurView hides it
		// and shows the target's own slider instead.
		ta.setFillAfter(false); 
		ta.setFillBefore(false);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Tab state changes only here, so taps during the animation still compare against
				// the old oldtype.
				updataCurView(move);
				oldview = view;
				oldtype = view.getTag().toString().split("_")[0];
				// 如果有缓存，加载缓存
				datatrans dr = listCache.get(oldtype);
				// A cache hit rebuilds the adapter on the cached list and restores page; the
				// footer is attached again only if it was attached when cached (saved count not
				// 0).
				if (dr != null) {
					list_adapter = new WbListAdapter(
							context,dr.listdata, listview, oldtype);
					listview.setAdapter(list_adapter);
					isloadcomplete = true;
					page = dr.page;
					if (cad!=null&&cad.fixed_isclick) {
						list_adapter.remove();
					}
					if(dr.footer==0){
						listview.removeFooterView(list_footer);
					}else{
						if(listview.getFooterViewsCount()==0)
							listview.addFooterView(list_footer);
					}
					list_adapter.notifyDataSetChanged();
					loading.setVisibility(View.GONE);
					listview.setSelection(0);
				} else {
					initData(oldtype);
				}
			}

		});
		oldmove.startAnimation(ta);
		/* 提交一个刷新的UI事件 */
		second_items.invalidate();
	}

	/**
	 * Keeps exactly one slider visible and makes the shown one the start point of the next
	 * animation.
	 */
	private void updataCurView(View v) {
		oldmove.setVisibility(View.INVISIBLE);
		v.setVisibility(View.VISIBLE);
		oldmove = (ImageView) v;
	}

	public String getparttype() {
		return parttype;
	}

	/**
	 * Clears the static cache, which affects every instance of this fragment.
	 */
	public void clean() {
		listCache.clear();
	}

	public void reflash() {
	}
     /**
      * Parses the "statuses" array into WeiboItemInfor objects. Picture fields are read in one try
      * block, so if bmiddle_pic is missing, thumbnail and original are not read either. A missing
      * or broken retweeted_status leaves the item without a retweet.
      */
     public static ArrayList getJsonString_weibo(String url) throws Exception {
    			DBHelper dbh = DBHelper.getDBHelper();
    			String strs = getInfo_weibo(url,null);
    			JSONArray json = new JSONObject(strs).getJSONArray("statuses");
    			ArrayList al = new ArrayList();
    			final int count = json.length();
    			for (int i = 0; i < count; i++) {
    				WeiboItemInfor o = new WeiboItemInfor();
    				JSONObject obj = json.getJSONObject(i);
    				// A date that does not fit sdf throws ParseException, which is not a
    				// JSONException, so callers treat it as a network error (message 4).
    				o.setCreated_at(sdf.parse(obj.getString("created_at")));
    				o.setcCount(obj.getString("comments_count"));
    				JSONObject user = obj.getJSONObject("user");
    				o.setProfile_image_url(user.getString("profile_image_url"));
    				o.setName(user.getString("name"));
    				o.setUserID(user.getString("id"));
    				o.setId(obj.getString("id"));
    				o.setSource(obj.getString("source"));
    				o.setText(obj.getString("text"));
    				o.setrCount(obj.getString("reposts_count"));
    				try{
    				o.setBmiddle_pic(obj.getString("bmiddle_pic"));
    				o.setThumbnail_pic(obj.getString("thumbnail_pic"));
    				o.setOriginal_pic(obj.getString("original_pic"));
    				}catch(Exception e){}
    				try {
    					JSONObject re = obj.getJSONObject("retweeted_status");
    					WeiboItemInfor ro = new WeiboItemInfor();
    					ro.setCreated_at(sdf.parse(re.getString("created_at")));
    					ro.setcCount(re.getString("comments_count"));
    					JSONObject user1 = re.getJSONObject("user");
    					ro.setProfile_image_url(user1.getString("profile_image_url"));
    					ro.setName(user1.getString("name"));
    					ro.setUserID(user1.getString("id"));
    					ro.setId(re.getString("id"));
    					ro.setSource(re.getString("source"));
    					ro.setText(re.getString("text"));
    					ro.setrCount(re.getString("reposts_count"));
    					try{
    					ro.setBmiddle_pic(re.getString("bmiddle_pic"));
    					ro.setThumbnail_pic(re.getString("thumbnail_pic"));
    					ro.setOriginal_pic(re.getString("original_pic"));
    					}catch(Exception e){}
    					o.setRetweeted(ro);
    					o.setRetweetedID(ro.getId());
    				} catch (Exception e) {
    				}
    				al.add(o);
    			}
    			return al;
    		}
    
    		/**
    		 * With no network, netstate is set true and a SocketException is thrown. Otherwise the
    		 * user id and the key from JniUtils are appended to the URL, and any request failure
    		 * is rethrown as SocketException.
    		 */
    		public static String getInfo_weibo(String url,String old) throws Exception {
    			if (!Utils.isNetworkAvailable(ShareApplication.shaer)) {
    				PerfHelper.setInfo("netstate", true);
    				throw new SocketException();
    			}
    			PerfHelper.setInfo("netstate", false);
    			try {
    				HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
    				HttpGet h = new HttpGet(url+"&uid="+PerfHelper.getStringData("set_user")+"&e="+ JniUtils.getkey());
    				HttpResponse response = httpclient.execute(h);
    				String strs = EntityUtils.toString(response.getEntity(), "utf-8");
    				httpclient.getConnectionManager().shutdown();
    				return strs;
    			} catch (Exception e) {
    				e.printStackTrace();
    				throw new SocketException();
    			}
    		}
    
    	 /**
    	  * offset is page times length. Example: page 2 and length 15 give "&offset=30&count=15",
    	  * then mainurl is appended. The callers here always pass page 0.
    	  */
    	 public static Data list_Fromnet_wb(final String listUrl, final String oldtype, final int page, final int length, boolean isfirstload,String p_type) throws Exception {
    			return getJsonString_weiyan(listUrl + oldtype + "&offset=" + (page * length) + "&count="
    					+ length + ShareApplication.mainurl,oldtype,isfirstload);
    		}
    	 /**
    	  * Parses the "list" array. On a first load that returns items, rows in listitemarticle
    	  * with this cid are deleted first. weirenwu and weiboqun records map user fields
    	  * (location, friends, statuses, followers); other keys map hotword, img and desc.
    	  */
    	 public static Data getJsonString_weiyan(String url,String cid,boolean isfirstload) throws Exception {
 			DBHelper dbh = DBHelper.getDBHelper();
 			String strs = getInfo(url,cid);
 			JSONArray json = new JSONObject(strs).getJSONArray("list");
            Data d = new Data();
 			ArrayList<WeiboItemInfor> al = new ArrayList<WeiboItemInfor>();
 			final int count = json.length();
 			if(isfirstload&&count>0){
 				DataSource.delete("listitemarticle", "cid=?", new String[]{cid});
 			}
 			for (int i = 0; i < count; i++) {
 				WeiboItemInfor o = new WeiboItemInfor();
 				JSONObject obj = json.getJSONObject(i);
 					if(cid.equals("weirenwu")||cid.equals("weiboqun")){
 						o.setId(obj.getString("id"));
 						o.setName(obj.getString("name"));
 						o.setSource(obj.getString("location"));
 						o.setcCount(obj.getString("friends_count"));
 						o.setCreated_str(obj.getString("statuses_count"));
 						o.setrCount(obj.getString("followers_count"));
 						o.setUserImg(obj.getString("profile_image_url"));
 					}else{//其他加载
 					
 					o.setId(obj.getString("id"));
 					o.setName(obj.getString("hotword"));
 					o.setUserImg(obj.getString("img"));
 					o.setText(obj.getString("desc"));
 					
					}

 				al.add(o);
 			}
 			d.list = al;
 			return d;
 		}
 		/**
 		 * Posts form fields uid, pid, platform "a", device model and the JniUtils key. Every ASCII
 		 * apostrophe in the reply becomes U+2018 before parsing; any failure becomes a
 		 * SocketException.
 		 */
 		public static String getInfo(String url,String old) throws Exception {
 			if (!Utils.isNetworkAvailable(ShareApplication.shaer)) {
 				PerfHelper.setInfo("netstate", true);
 				throw new SocketException();
 			}
 			PerfHelper.setInfo("netstate", false);
 			String strs;
 			List<NameValuePair> param = new ArrayList<NameValuePair>();
 			param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("set_user")));
 			param.add(new BasicNameValuePair("pid", FinalVariable.pid));
 			param.add(new BasicNameValuePair("platform", "a"));
 			param.add(new BasicNameValuePair("mobile", Build.MODEL));
 			param.add(new BasicNameValuePair("e", JniUtils.getkey()));
 			HttpPost hp;
 			try {
 				hp = new HttpPost(url);
 				HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
 				hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
 				HttpResponse response = httpclient.execute(hp);
 				strs = EntityUtils.toString(response.getEntity(), "utf-8");
 				httpclient.getConnectionManager().shutdown();
 				strs = strs.replaceAll("'", "\u2018");
 				return strs;
 			} catch (Exception e) {
 				e.printStackTrace();
 				throw new SocketException();
 			}
 		}
 /**
  * One cached tab: its item list, page, load flag and footer count at caching time; footer 0 means
  * the list is restored without the load-more footer.
  */
 class datatrans{
	 List<WeiboItemInfor> listdata;
	 int page;
	 int footer;
	 boolean isloading;
	 public datatrans(List<WeiboItemInfor>  listdata,int page,boolean isloading,int footer){
		 this.listdata=listdata;
		 this.page=page;
		 this.footer=footer;
		 this.isloading=isloading;
	 }
}
}
