/*
 * Picture-set viewer. onBeginCreate finds the views and works out from the intent which PicItem to
 * show. initData then loads the set's pictures off the UI thread, and update hands them to the
 * ViewPager. Page changes call changeIndex, which is empty here and left for subclasses to show
 * the counter and captions. pics is only assigned on the UI thread, after loading.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.PicListItem;
import com.ellavel.weibo.WeiboDao;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图集浏览：ViewPager显示图集中的图片，序号"n/N"，标题和说明，收藏，分享
 */
public class AbsImageDetailActivity extends Activity {
	public ViewPager mPager;
	public TextView itemindex, des_title, des_content;
	public PicItem current_item;
	public PicListItem current_image;
	public List<PicListItem> pics;
	public int currents;
	public String shortID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail);
		// onBeginCreate must run before initData, because initData reads the current_item that
		// onBeginCreate sets.
		onBeginCreate();
		initData();
	}

	public void onBeginCreate() {
		mPager = (ViewPager) findViewById(R.id.mPager);
		itemindex = (TextView) findViewById(R.id.itemindex);
		des_title = (TextView) findViewById(R.id.des_title);
		des_content = (TextView) findViewById(R.id.des_content);
		current_item = (PicItem) getIntent().getSerializableExtra("content");
		// 首页传来的current_item只有标题和图片，带图集id的条目是current_items[current_index]
		List l = (List) getIntent().getSerializableExtra("current_items");
		int index = getIntent().getIntExtra("current_index", -1);
		if (current_item == null)
			current_item = (PicItem) (l != null && index >= 0 ? l.get(index) : getIntent().getSerializableExtra("current_item"));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changeIndex(position);
			}
		});
	}

	/** 后台读取图集的图片，完成后在界面线程调用update */
	public void initData() {
		final Handler h = new Handler();
		new Thread() {
			public void run() {
				// The list is built locally and only handed to pics on the UI thread, so the
				// adapter never sees it half filled.
				final List<PicListItem> l = new ArrayList<PicListItem>();
				try {
					// Without a nid there is no set to fetch, and the single-picture fallback
					// below is used.
					if (current_item.nid != null) {
						JSONArray a = new JSONObject(JsonDao.getInfo(Urls.main + "/api_v2.php?action=piclist&id="
								+ current_item.nid)).getJSONArray("list");
						for (int i = 0; i < a.length(); i++) {
							JSONObject o = a.getJSONObject(i);
							PicListItem p = new PicListItem();
							// optString gives an empty string for a missing key, so an entry with
							// missing fields still adds a page.
							p.title = o.optString("title");
							p.des = o.optString("des");
							p.icon = o.optString("icon");
							l.add(p);
						}
					}
				} catch (Exception e) {
					// A failure in the request or the JSON keeps whatever entries were parsed
					// before it; when none were, the fallback applies.
					e.printStackTrace();
				}
				// 没有图片列表时（如只有标题和图片的推荐项）显示这一张
				if (l.isEmpty()) {
					PicListItem p = new PicListItem();
					p.title = current_item.title;
					p.des = current_item.des;
					p.icon = current_item.icon;
					l.add(p);
				}
				// Posted through a Handler made on the UI thread, so update runs where views may
				// be changed.
				h.post(new Runnable() {
					public void run() {
						pics = l;
						update();
					}
				});
			}
		}.start();
	}

	public void update() {
		mPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pics.size();
			}

			public boolean isViewFromObject(View v, Object o) {
				// Each page's view is its own key object, matching what instantiateItem returns.
				return v == o;
			}

			public Object instantiateItem(ViewGroup c, int i) {
				ImageView iv = new ImageView(AbsImageDetailActivity.this);
				// icon is a path appended to Urls.main.
				ShareApplication.mImageWorker.loadImage(Urls.main + pics.get(i).icon, iv);
				c.addView(iv);
				return iv;
			}

			public void destroyItem(ViewGroup c, int i, Object o) {
				c.removeView((View) o);
			}
		});
		// Setting an adapter does not fire onPageSelected for the first page, so index 0 is
		// reported by hand.
		changeIndex(0);
	}

	/** 取图集的短链接，handler收到消息10014，obj为链接 */
	public void getShortUrl(Handler handler) {
		WeiboDao.weibo_get_shortid(current_item.nid, handler);
	}

	/**
	 * Called with 0 after loading and with the new index on each swipe; since it does nothing
	 * here, a subclass must override it to update the counter and captions.
	 */
	public void changeIndex(int index) {
	}

	public void but_click(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		} else if (v.getId() == R.id.image_fav) {
			DBHelper db = DBHelper.getDBHelper();
			// An item without a nid cannot be matched, so each save of such an item adds another
			// favourite row.
			if (current_item.nid != null)
				db.delete_fav("listitempicfa", "nid=?", new String[] { current_item.nid });
			// Stores the whole set's item, not the single picture on screen.
			db.insertObject(current_item, "listitempicfa");
			Utils.showToast(R.string.fav_success);
		}
	}
}
