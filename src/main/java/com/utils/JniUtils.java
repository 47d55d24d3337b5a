/*
 * Returns the client key from the application's client_key string resource.
 */
package com.utils;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/**
 * 客户端密钥：此处没有本地库，密钥取自设置 client_key
 */
public class JniUtils {
	public static String getkey() {
		return ShareApplication.shaer.getString(R.string.client_key);
	}
}
