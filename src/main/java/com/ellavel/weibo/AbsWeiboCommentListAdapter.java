/*
 * Backs a comment ListView with a shared List of WeiboContent. Count, item and id all come from
 * the list position, and a null list shows as zero rows. Each row is built by the subclass's
 * getnoView, which gets the position and the recycled view but not the parent.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 微博评论列表，行由子类的 getnoView 生成
 */
public abstract class AbsWeiboCommentListAdapter extends BaseAdapter {
	public LayoutInflater inflater;
	public List<WeiboContent> list;

	public AbsWeiboCommentListAdapter(Activity activity, List<WeiboContent> list) {
		inflater = LayoutInflater.from(activity);
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int p) {
		return list.get(p);
	}

	public long getItemId(int p) {
		return p;
	}

	public View getView(int p, View v, ViewGroup parent) {
		return getnoView(p, v);
	}

	public abstract View getnoView(int p, View v);
}
