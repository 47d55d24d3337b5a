package com.obtelix.fragment;

/** 微博栏目：官方微博、微人物、微博群三个标签（DBHelper.initparts 写入的 weibo 栏目） */
public class NewWeiboFragment extends WeiboListFragment {
	public NewWeiboFragment() {
		super("weibo");
	}
}
