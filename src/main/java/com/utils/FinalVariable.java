/*
 * Holds constants used across the app, read statically.
 */
package com.utils;

public class FinalVariable {
	// 产品id，注册、版本检查和统计时上传
	public static final String pid = "1";
}
