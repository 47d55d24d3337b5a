/*
 * Reads and writes settings in the private preferences file "perf". Missing keys give an empty
 * string, 0 or false.
 */
package com.utils.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellavel.app.ShareApplication;

/**
 * 用户设置（SharedPreferences）
 */
public class PerfHelper {
	public static final String phone_w = "phone_w";// 屏幕宽
	public static final String phone_h = "phone_h";// 屏幕高
	public static SharedPreferences getPerferences(Context c) {
		// Going through getApplicationContext means that any Context reaches the same file.
		return c.getApplicationContext().getSharedPreferences("perf", Context.MODE_PRIVATE);
	}

	private static SharedPreferences sp() {
		// Needs ShareApplication.shaer to be set.
		return getPerferences(ShareApplication.shaer);
	}

	// 未设置时为 ""
	public static String getStringData(String key) {
		return sp().getString(key, "");
	}

	public static int getIntData(String key) {
		return sp().getInt(key, 0);
	}

	public static boolean getBooleanData(String key) {
		return sp().getBoolean(key, false);
	}

	public static void setInfo(String key, String value) {
		// commit writes before it returns, so the next read already sees the value; the same holds
		// for the other setInfo overloads.
		sp().edit().putString(key, value).commit();
	}

	public static void setInfo(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	public static void setInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}
}
