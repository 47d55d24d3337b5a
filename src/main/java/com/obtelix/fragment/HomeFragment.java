/*
 * Builds the home screen's gallery pages: each Listitem becomes one full-size page with a title,
 * description, date, author, cover image and a row of position dots. Tapping a page opens either
 * an article or a picture viewer. newInstance_2 creates the fragment and registers it as its own
 * item-click listener, so the inherited gallery code calls back into itemClick. A cover image is
 * read from the on-disk cache when present; otherwise it is downloaded on a background thread that
 * reports through the inherited handler.
 */
package com.obtelix.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.HomeGalleryFragment;
import com.obtelix.R;
import com.obtelix.ui.ArticleActivity;
import com.obtelix.ui.ImageDetailActivity;
import com.utils.FileUtils;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.ImageWorker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**效果构造首页
 */

public class HomeFragment extends HomeGalleryFragment implements HomeGalleryFragment.ItemClick{
	public static HomeGalleryFragment newInstance(){

		return newInstance_2();
	}
	/**
	 * Registers the fragment as its own listener, so taps on gallery pages arrive at itemClick
	 * below.
	 */
	public static HomeFragment newInstance_2(){
		HomeFragment mFragment = new HomeFragment();
		mFragment.setItemClick(mFragment);
		return mFragment;
	}
	@Override
	public View getItemView(int position, final Listitem li, View v, ViewGroup parent, int count, ImageWorker mimage) {
		// A page view is inflated only when none is being reused, and it gets Gallery layout
		// params so it fills the whole gallery.
		if(v==null){
			v = LayoutInflater.from(context).inflate(R.layout.home_item, null);
			v.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
		}
		LinearLayout yuandian = (LinearLayout)v.findViewById(R.id.yuandian);
		// There is one dot per gallery item, and the dot at position is highlighted, so position
		// must be below count or the array access fails.
		ImageView[] load = new ImageView[count];
		for(int i=0;i < count;i++){
			load[i] = new ImageView(context);
			load[i].setImageResource(R.drawable.load_n);
			load[i].setPadding(7, 0, 0, 0);
			yuandian.addView(load[i]);
		}
		load[position].setImageResource(R.drawable.load_h);

		TextView des = (TextView)v.findViewById(R.id.home_item_des);
		TextView title = (TextView)v.findViewById(R.id.head_item_title);
		TextView date = (TextView)v.findViewById(R.id.head_item_date);
		TextView author = (TextView)v.findViewById(R.id.head_item_author);

		title.setText(li.title);
		String temp_des = li.des;
		// The literal text "null" from the data is shown as empty, while a real null is passed on
		// unchanged.
		if(temp_des!=null && "null".equals(temp_des)){
			temp_des = "";
		}
		des.setText("　　"+temp_des);
		String time = li.u_date;
		// Only the first 10 characters are kept, so a 19-character timestamp shows just its first
		// 10; shorter strings stay whole, and a null u_date throws here.
		if(time.length()>9){
			time = time.substring(0, 10);
		}
		date.setText(time);
		author.setText(li.other);

		final String icon = li.icon;
		final ImageView img = (ImageView)v.findViewById(R.id.home_item_image);
		// The cover keeps a 480:330 ratio to the screen width; a 720-pixel-wide screen gives
		// 720*330/480 = 495 pixels.
		int height=getResources().getDisplayMetrics().widthPixels*330/480;
		img.setLayoutParams(new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,height));
		// Only icons longer than 10 characters after trimming are loaded; otherwise the page shows
		// no cover.
		if(icon!=null&&icon.trim().length()>10){
			//看gallery的image缓存是否可用
			String imagename = FileUtils.converPathToName(icon);
			// The cache file name is derived from the URL; on a miss, the download runs off the UI
			// thread and the view is tagged with the URL.
			if(!FileUtils.isFileExist("image/" + imagename)){
				new Thread(new Runnable(){
					public void run(){
						ImageLoadUtils.downloadFile(li.icon,handler);
					}
				}).start(); 
				img.setTag(icon);
			}else{
				try {
					// A read failure is only logged, and the cover then stays empty.
					img.setBackgroundDrawable(FileUtils.getImageSd(imagename));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return v;
	}
	@Override
	public void itemClick(Listitem li, int current_index, List current_items) {
		Intent i = new Intent();
		// sugfrom 0 opens an article and 1 opens a picture viewer.
		switch (li.sugfrom) {
		case 0: // article
			// The current list is handed to ArticleActivity through a static field; the index is
			// this item's place in article_items, or -1 if it is absent.
			ShareApplication.items = current_items;
			i.setClass(context, ArticleActivity.class);
			i.putExtra("current_index", article_items.indexOf(li));
			i.putExtra("item", li);
			break;

		case 1: // picture
			// A fresh PicItem is found by indexOf only if PicItem.equals compares by content;
			// otherwise the index is -1.
			PicItem pic=new PicItem();
			pic.title=li.title;
			pic.icon=li.icon;
			i.setClass(context, ImageDetailActivity.class);
			i.putExtra("current_index", picture_items.indexOf(pic));
			i.putExtra("current_item", pic);
			// current_items must really be an ArrayList here, or the cast throws
			// ClassCastException.
			i.putExtra("current_items", (ArrayList<PicItem>)current_items);
			break;
		}
		context.startActivity(i);
	}
}
