/*
 * Setup steps for a screen: find views, attach listeners, then load data for a type string.
 */
package com.utils;

/**
 * 界面的初始化步骤
 */
public interface BaseActivity {
	void findView();

	void addListener();

	void initData(String type);
}
