/*
 * Routes taps from the home screen. Each of the five section buttons opens MainActivity with that
 * section's id as "type" and its matching move id as "move". The right title button opens
 * settings. A tapped list item goes to the article or image screen depending on its sugfrom value.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.ui.AbsHomeActivity;
import com.obtelix.R;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AbsHomeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void dothings(View v) {
		// Each section passes both its own id and its slider id, so MainActivity can select the
		// matching tab and indicator.
		if(v.getId() == R.id.main_part1){//热门
			Intent i1 = new Intent();
			i1.setClass(this, MainActivity.class);
			i1.putExtra("type", R.id.main_part1);
			i1.putExtra("move", R.id.main_part1_move);
			startActivity(i1);
		}else if(v.getId() == R.id.main_part2){//推荐
			Intent i2 = new Intent();
			i2.setClass(this, MainActivity.class);
			i2.putExtra("type", R.id.main_part2);
			i2.putExtra("move", R.id.main_part2_move);
			startActivity(i2);
		}else if(v.getId() == R.id.main_part3){//新闻
			Intent i3 = new Intent();
			i3.setClass(this, MainActivity.class); 
			i3.putExtra("type", R.id.main_part3);
			i3.putExtra("move", R.id.main_part3_move);
			startActivity(i3);
		}else if(v.getId() == R.id.main_part4){//图片
			Intent i4 = new Intent();
			i4.setClass(this, MainActivity.class); 
			i4.putExtra("type", R.id.main_part4);
			i4.putExtra("move", R.id.main_part4_move);
			startActivity(i4);
		}else if(v.getId() == R.id.main_part5){//视频
			Intent i5 = new Intent();
			i5.setClass(this, MainActivity.class); 
			i5.putExtra("type", R.id.main_part5);
			i5.putExtra("move", R.id.main_part5_move);
			startActivity(i5);
		} else if (v.getId() == R.id.title_right) {// 设置内容
			Intent i = new Intent();
			i.setClass(this, SettingActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void itemClick(Listitem li, int current_index, List current_items) {
		Intent i = new Intent();
		// sugfrom 0 is an article and 1 is an image.
		switch (li.sugfrom) {
		case 0:// 文章
			// The article screen receives the list through the static ShareApplication.items
			// field, not through the intent, so the field must be set before the screen starts.
			ShareApplication.items = current_items;
			i.setClass(this, ArticleActivity.class);
			i.putExtra("current_index", current_index);
			i.putExtra("item", li);
			break;
		case 1:
			// Only title and icon are copied into the PicItem; the full list goes in the intent as
			// an ArrayList.
			PicItem pic = new PicItem();
			pic.title = li.title;
			pic.icon = li.icon;
			i.setClass(this, ImageDetailActivity.class); 
			i.putExtra("current_index", current_index);
			i.putExtra("current_item", pic);
			i.putExtra("current_items", (ArrayList) current_items);
			break;
		default:
			break;
		}
		startActivity(i);
	}
}
