/*
 * Base adapter for the settings list, over a table in which each row is an Object array.
 * addListener opens the activity class found in column 4 when there is one. Otherwise it treats a
 * row whose column 1 is "清除缓存" as the clear-cache action.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ellavel.R;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.io.File;

/**
 * 设置列表：li[4]为界面类的行打开该界面，"清除缓存"行清除缓存
 */
public abstract class SetListAdapter extends BaseAdapter {
	public Activity ac;
	/**
	 * Each row needs at least five entries, since addListener reads index 4.
	 */
	public Object[][] datas;
	public boolean isClose;

	public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
		this.ac = ac;
		this.datas = datas;
	}

	public int getCount() {
		return datas.length;
	}

	public Object getItem(int position) {
		return datas[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public void addListener(View v, Object[] li) {
		if (li[4] instanceof Class) {
			ac.startActivity(new Intent(ac, (Class) li[4]));
		} else if ("清除缓存".equals(li[1])) {
			clearCache();
			Utils.showToast(R.string.cache_cleared);
		}
	}

	/** 清除缓存的图片和列表数据，收藏与设置保留 */
	void clearCache() {
		DBHelper db = DBHelper.getDBHelper();
		// Deletes every row of the three cached list tables by passing no where clause.
		for (String t : new String[] { "listitemhead", "listitemarticle", "listitempic" })
			db.delete_fav(t, null, null);
		delete(new File(FileUtils.sdPath));
	}

	/**
	 * Empties a directory depth-first: each child's contents are deleted before the child itself,
	 * and f itself is kept. listFiles gives null for a plain file, which ends that branch.
	 */
	static void delete(File f) {
		File[] l = f.listFiles();
		for (int i = 0; l != null && i < l.length; i++) {
			delete(l[i]);
			l[i].delete();
		}
	}
}
