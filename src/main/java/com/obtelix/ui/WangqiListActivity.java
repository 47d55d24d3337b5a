/*
 * Shows the articles listed under one parent item, which arrives in the intent under "item", with
 * a header carrying the parent's title, description and icon. Loading runs on a worker thread:
 * cached rows are posted first, then a network fetch replaces this list's stored rows and posts
 * the fresh result. The worker and the main thread share the data, list_adapter and oldtype
 * fields, and every result reaches the screen through the handler's message codes. Tapping a row
 * publishes the adapter's list to ShareApplication.items and opens ArticleActivity at that
 * position.
 */
package com.obtelix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.obtelix.R;
import com.utils.cache.ImageLoadUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WangqiListActivity extends Activity implements View.OnClickListener {
	private TextView headTitle;
	private TextView headDes;
	private ImageView headImg;

	private ListView listview = null;
	private WangqiListAdapter list_adapter = null;
	private View loading, layout_content;
	private TextView reload;
	private ProgressBar processbar;
	private Context context;
	private LinearLayout content;
	private TextView cmn_logo_center;
	private String parttype = "";
	/**
	 * Latest cached or fetched result, written by the loading thread and read on the main thread
	 * when message 1 arrives.
	 */
	private Data data;

	private Listitem parent;
	/**
	 * Id of the list being shown, taken from parent.nid; it is sent as the id query parameter and
	 * stored as the cid of every saved row.
	 */
	private String oldtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_cmn);
		context = this;
		// The intent must carry a Serializable Listitem under "item"; if it is absent, parent is
		// null and the next line throws.
		parent = (Listitem) getIntent().getSerializableExtra("item");
		oldtype = parent.nid;
		findViews();
	}

	/**
	 * find Views
	 */
	private void findViews() {
		content = (LinearLayout) findViewById(R.id.content);

		layout_content = LayoutInflater.from(this).inflate(
				R.layout.main_wangqi_list, null);
		content.addView(layout_content);
		TextView center = (TextView) findViewById(R.id.cmn_logo_center);
		center.setText(parent.other);

		listview = (ListView) layout_content.findViewById(R.id.infomationlist);
		loading = layout_content.findViewById(R.id.loading);
		reload = (TextView) layout_content.findViewById(R.id.loading_text);
		processbar = (ProgressBar) layout_content
				.findViewById(R.id.processbar);
		headImg = (ImageView) layout_content.findViewById(R.id.newsHead);
		headTitle = (TextView) layout_content.findViewById(R.id.item_title);
		headDes = (TextView) layout_content.findViewById(R.id.item_des);
		setHead();

		addListener();
		initData(oldtype);
	}

	private void setHead() {
		headImg = (ImageView) layout_content.findViewById(R.id.newsHead);
		// Both sides scale with the stored phone width, and the multiply runs before the integer
		// divide: a width of 1080 gives h = 291600 / 640 = 455 and w = 224640 / 640 = 351.
		int h = PerfHelper.getIntData(PerfHelper.phone_w) * 270 / 640;
		int w = PerfHelper.getIntData(PerfHelper.phone_w) * 208 / 640;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(w, h);
		llp.setMargins(0, 3, 0, 0);
		headImg.setLayoutParams(llp);

		headTitle.setText(parent.title);

		headDes.setText(parent.des);
		String icon = parent.icon;
		// Only an icon longer than 10 characters after trimming is loaded; otherwise the layout's
		// own image stays. Two loads start: the image worker with the Urls.main prefix, and a
		// download of the bare icon whose result reaches handler_dwon.
		if (icon != null && icon.trim().length() > 10) {
			ShareApplication.mImageWorker.loadImage(Urls.main
					+ icon, headImg);
			ImageLoadUtils.downloadFile(icon, handler_dwon);
		}
	}
	
	public static int convertDipOrPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 with the value's sign before truncating rounds half away from zero: at
        // density 1.5, 3 dip gives 4.5 + 0.5 = 5 and -3 dip gives -5.
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    /**
      * 像素值转为Dip
      */
    public static int convertPxOrDip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5 px at density 2 gives 2.5 + 0.5 = 3.
        return (int) (px / scale + (px >= 0 ? 0.5f : -0.5f));
    }
    
	Handler handler_dwon = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Expects a DataTransport whose bit is a BitmapDrawable; FIT_XY stretches the bitmap
			// to the fixed size set in setHead.
			DataTransport dt = (DataTransport) msg.obj;
			BitmapDrawable bd = (BitmapDrawable) dt.bit;
			headImg.setScaleType(ImageView.ScaleType.FIT_XY);
			headImg.setImageBitmap(bd.getBitmap());
		}

	};

	private void addListener() {
		// reload
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload stays disabled while the request runs; only case 4 of the handler turns
				// it back on, and only while no adapter exists.
				reload.setClickable(false);
				processbar.setVisibility(View.VISIBLE);
				reload.setText(context.getResources()
						.getString(R.string.loading));
				initData(oldtype);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole adapter list is shared so ArticleActivity can move between items;
				// current_index subtracts header views from the tapped position.
				ShareApplication.items = list_adapter.datas;
				Intent i = new Intent();
				Listitem item = (Listitem) list_adapter.datas.get(position);
				if (item != null) {
					i.putExtra("current_index", position
							- listview.getHeaderViewsCount());
					i.setClass(context, ArticleActivity.class);
					i.putExtra("item", item);
					context.startActivity(i);
				}
			}
		});

	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading view first, including image updates and codes with
			// no case such as 0.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			// On the first delivery the adapter wraps data.list itself; on later ones the new rows
			// are copied into the adapter's existing list.
			case 1:
				if (list_adapter == null) {
					list_adapter = new WangqiListAdapter(data.list, parttype);
					listview.setAdapter(list_adapter);
				} else {
					list_adapter.datas.clear();
					list_adapter.datas.addAll(data.list);
					list_adapter.notifyDataSetChanged();
				}
				break;
			// Any failure other than a JSON error; the reload prompt appears only when nothing is
			// on screen yet.
			case 4:
				Utils.showToast(R.string.network_error);
				if (list_adapter == null) {
					showLoading(getString(R.string.loadAgain));
					reload.setClickable(true);
				}
				break;
			case 10004:
				Utils.showToast(R.string.no_data);
				showLoading(getString(R.string.no_data));
				break;
			// Puts a downloaded image into the list view tagged with its url, then shows it;
			// nothing happens if no view carries that tag.
			case 10005:
				DataTransport dt = (DataTransport) msg.obj;
				View v = listview.findViewWithTag(dt.url);
				if (v != null) {
					((ImageView) v).setImageDrawable(dt.bit);

					v.setVisibility(View.VISIBLE);
					if (list_adapter != null) {
						list_adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void showLoading(String msg) {
		loading.setVisibility(View.VISIBLE);
		processbar.setVisibility(View.GONE);
		reload.setText(msg);
	}

	private void initData(String type) {
		oldtype = type;
		new Thread() {
			String old;

			@Override
			public void run() {
				// Captures the list id at the start of the run; the fresh result is shown only if
				// oldtype still matches it once the fetch ends.
				old = WangqiListActivity.this.oldtype;
				try {
					// Cache first: up to 1000 rows from offset 0, posted only when at least one
					// row exists, after clearAdapter swaps in an empty list for the handler to
					// fill.
					data = getDataFromDB(oldtype, 0, 1000);
					if (data != null && data.list != null) {
						if (data.list.size() > 0) {
							clearAdapter();
							handler.sendEmptyMessage(1);
						}
						
					}
					// The url argument is rebuilt inside getDataFromNet, so Urls.list_url only
					// fills the parameter.
					data = getDataFromNet(Urls.list_url, oldtype, 0, 1000,
							true, parttype);
					if (data == null) {
						return;
					} else if (data.list == null || data.list == null
							|| data.list.size() <= 0) {
						// An empty fresh list sends code 0, which the handler meets only by hiding
						// the loading view, so any cached rows stay shown.
						handler.sendEmptyMessage(0);
						return;
					} else if (oldtype.equals(old)) {
						// Dropping the adapter makes the handler build a new one over the fresh
						// list instead of copying into the old one. A cached list not shown yet is
						// dropped, as data already holds the fresh one.
						handler.removeMessages(1);
						list_adapter = null;
						handler.sendEmptyMessage(1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// A malformed or incomplete response shows the no-data message even if cached
					// rows are visible; every other exception counts as a network error.
					if (e instanceof JSONException) {
						handler.sendEmptyMessage(10004);
					} else {
						handler.sendEmptyMessage(4);
					}
				}

			}

		}.start();
	}

	/**
	 * clear Adapters
	 */
	public void clearAdapter() {
		if (list_adapter != null) {
			// Assigns a new empty list instead of clearing, so the previous list object keeps its
			// rows.
			list_adapter.datas = new ArrayList();
		}
	}

	/**
	 * the method to click the event of btn
	 * 
	 * @param current_view
	 *            current btn
	 */
	@Override
	public void onClick(View current_view) {

		// The left logo closes this screen and the right one opens WangqiActivity.
		int id = current_view.getId();
		if (R.id.cmn_logo_left == id) {
			finish();
		} else if (R.id.cmn_logo_right == id) {
			Intent i = new Intent();
			i.setClass(context, WangqiActivity.class);
			context.startActivity(i);
		}
	}

	public Data getDataFromNet(String url, String oldtype, int page, int count,
			boolean isfirst, String parttype) throws Exception {
		ShareApplication.getApplication().getResources();
		// The query is built from the zazhilist_url resource formatted with Urls.main; offset is
		// page * count, so page 0 with count 1000 yields offset=0&count=1000.
		url = ShareApplication.shaer.getResources().getString(
				R.string.zazhilist_url, Urls.main)
				+ "&id=" + oldtype + "&offset=" + page * count + "&count="
				+ count + "&sa=zazhilist";
		DBHelper db = DBHelper.getDBHelper();
		String type = oldtype.substring(oldtype.indexOf("_") + 1, oldtype.length());

		String strs = JsonDao.getInfo(url);
		// Throws JSONException when the body is not JSON or lacks a "list" array; initData turns
		// that into code 10004.
		JSONObject obj1 = new JSONObject(strs);
		JSONArray json = obj1.getJSONArray("list");
		Listitem o = null;

		Data d = new Data();
		JSONObject obj;
		ArrayList<Listitem> al = new ArrayList();
		int len = json.length();
		// Stored rows for this list are deleted only on a first load that returned at least one
		// entry, so an empty response keeps the cache.
		if (isfirst) {
			if (len > 0) {
				DataSource.delete("listitemhead", "cid=?",
						new String[] { oldtype });
				DataSource.delete("listitemarticle", "cid=?",
						new String[] { oldtype });
				DataSource.insertRead("wq_"+parent.nid);
			}
		}

		// The head is optional: any error while reading it is printed and skipped, and the list is
		// still parsed. Straight apostrophes in titles become ‘ before storing.
		try {
			JSONObject head = obj1.getJSONObject("head");
			o = new Listitem();
			o.cid = oldtype;
			o.nid = head.getString("id");
			o.title = head.getString("title").replaceAll("'", "‘");
			try {
				o.icon = head.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			o.ishead = "true";
			d.obj = o;
			db.insertObject(o, "listitemhead");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each entry becomes a Listitem under this cid, with des only when present; an entry
		// lacking id or title throws, ending the call after the old rows were already deleted.
		for (int i = 0; i < len; i++) {
			o = new Listitem();
			obj = json.getJSONObject(i);
			o.cid = oldtype;
			o.nid = obj.getString("id");
			o.title = obj.getString("title").replaceAll("'", "‘");
			if (obj.has("des")) {
				o.des = obj.getString("des").replaceAll("'", "‘");
			}
			try {
				o.icon = obj.getString("icon");
			} catch (Exception e) {
			}
			o.getMark();
			al.add(o);
		}
		d.list = al;
		db.insert(al, "listitemarticle", Listitem.class);

		return d;
	}

	/**
	 * get data from DB
	 */
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {

		// Reads up to count rows for the given list id, starting at page.
		return DataSource.list_fromDB(oldtype, page, count);
	}

	@Override
	protected void onResume() {
		// Invalidating makes the list rebuild its rows when the screen returns.
		if (list_adapter != null) {
			list_adapter.notifyDataSetInvalidated();
		}
		super.onResume();
	}

	/**
	 * Runs only the network half of initData, without the cache step; results reach the screen
	 * solely through the handler, and the returned array is always empty.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String old = WangqiListActivity.this.oldtype;
			try {
				data = getDataFromNet(Urls.list_url, oldtype, 0, 1000, true,
						parttype);
				if (data == null) {
					return new String[0];
				} else if (data.list == null || data.list == null
						|| data.list.size() <= 0) {
					return new String[0];
				} else if (oldtype.equals(old)) {
					list_adapter = null;
					handler.sendEmptyMessage(1);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof JSONException) {
					handler.sendEmptyMessage(10004);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	public class WangqiListAdapter extends BaseAdapter {

		/**
		 * Public because clearAdapter replaces it and the row click listener reads it.
		 */
		public List datas;
		String type;

		public WangqiListAdapter(List datas, String type) {
			this.datas = datas;
			this.type = type;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only the title is bound; a recycled row keeps its inflated layout.
			Listitem li = (Listitem) datas.get(position);

			
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listitem_wq_article, null);

			}
			TextView title = (TextView) convertView
					.findViewById(R.id.item_title);
			ImageView view = (ImageView )convertView
					.findViewById(R.id.listitem_head_mark);
			title.setText(li.title);
			return convertView;
		}

		/**
		 * Removes the first entry equal to a new Listitem flagged as an ad; what counts as equal
		 * is decided by Listitem's equals.
		 */
		public void remove() {
			Listitem li = new Listitem();
			li.isad = "true";
			datas.remove(li);
			notifyDataSetChanged();
		}

		public void addDatas(List list) {
			// A null list adds nothing, yet the change is still announced.
			if (datas != null)
				datas.addAll(list);
			notifyDataSetChanged();
		}

		public void deletedatas() {
			if (datas != null)
				datas.clear();
			notifyDataSetChanged();
		}
	}
}
