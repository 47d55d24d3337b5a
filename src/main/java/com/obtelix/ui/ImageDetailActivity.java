/*
 * Extends the shared image viewer with a thumbnail Gallery and weibo sharing. update attaches the
 * gallery adapter, marks sharing as available and asks for a short URL. That URL comes back
 * through shortUrlHandler. changeIndex and the handler both rebuild the share text shortID from
 * the picture title, or from the item title when the picture has none. Tapping a thumbnail moves
 * the pager to it. Sharing sends the current picture's icon path.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.PicListItem;
import com.ellavel.ui.AbsImageDetailActivity;
import com.obtelix.R;
import com.utils.Urls;
import com.utils.Utils;

public class ImageDetailActivity extends AbsImageDetailActivity {

	Gallery gallery = null;
	//生成短域名
	String shortUrl="";
	/**
	 * Only what 10014 is handled; obj becomes shortUrl, and the share text is built from the first
	 * picture's title.
	 */
	public Handler shortUrlHandler = new Handler() {
		public void handleMessage(android.os.Message message) {
			if (message.what == 10014) {
				ImageDetailActivity.this.shortUrl = String.valueOf(message.obj);
				PicListItem pic = null;
				if(pics != null && pics.size() > 0)
					pic = pics.get(0);
				// A title that is null, empty or the literal "null" falls back to the parent
				// item's title.
				if(pic != null && pic.title != null && !"".equals(pic.title) && !"null".equals(pic.title))
					shortID = "  "+pic.title+" "+shortUrl;
				else
					shortID = "  "+current_item.title+" "+shortUrl;
			}
		};
	};
	
	@Override
	public void onBeginCreate() {
		super.onBeginCreate();
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// The gallery and the pager share indexes, so a thumbnail position maps straight
				// to a page.
				mPager.setCurrentItem(position);
			}
		});
	}

	@Override
	public void changeIndex(int index) {
		try {
			if (pics != null) {
				// Position is 1-based for display: index 0 of 5 pictures shows "1/5".
				itemindex.setText((index+ 1) + "/"	+ pics.size());
				PicListItem pic = pics.get(index);
				current_image = pic;
				if(pic!=null && pic.title!=null && !"".equals(pic.title) && !"null".equals(pic.title))
					shortID = "  "+pic.title+" "+shortUrl;
				else
					shortID = "  "+current_item.title+" "+shortUrl;
				if (pic.des != null && !pic.des.equals("null")) {
					des_content.setText(pic.des);
				} else {
					des_content.setText(" ");
				}
				if (pic.title != null && !pic.title.equals("null")) {
					des_title.setText(pic.title);
				} else {
					des_title.setText(" ");
				}
			}
			// currents is updated even when pics is null; but_click reads it to pick the picture
			// to share.
			currents = index;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * isfasong is set before loading, and the short URL request runs after super.update, so the
	 * first message may arrive after the user has paged.
	 */
	public void update() {
		isfasong = true;
		gallery.setAdapter(new gridAdapter());
	    super.update();
	    getShortUrl(shortUrlHandler);
	}

	/**
	 * Cleared by initData and set by update; the share button does nothing while it is false.
	 */
	boolean isfasong  = false;
	@Override
	public void initData() {
		isfasong = false;
		super.initData();
	}

	@Override
	public void but_click(View v) {
		if (v.getId() == R.id.draw_forward) {// 分享
			if(isfasong){
				if (!Utils.isNetworkAvailable(ImageDetailActivity.this)) {
					Utils.showToast(R.string.network_error);
				} else {
					if(pics !=null && pics.get(currents)!=null){
						Intent i = new Intent();
						i.setClass(ImageDetailActivity.this, WeibofenxiangActivity.class);
						i.putExtra("type", "图片");
						i.putExtra("sname", "");
						i.putExtra("shortID", shortID);
						i.putExtra("aid", current_item.nid);
						i.putExtra("title", shortID);
						i.putExtra("shareURL", pics.get(currents).icon);
						startActivity(i);
					}
				}
			}
		} else {
			super.but_click(v);
		}
	};

	class gridAdapter extends BaseAdapter {
		public int getCount() {
			return pics.size();
		}

		public Object getItem(int position) {
			return pics.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(ImageDetailActivity.this);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
			// Icons that are null or 10 chars or fewer after trimming are not loaded, so that slot
			// stays an empty ImageView.
			if(pics.get(position).icon != null && pics.get(position).icon.trim().length() > 10)
				ShareApplication.mImageWorker.loadImage(Urls.main+pics.get(position).icon, imageView);
			return imageView;
		}
	}
}
