/*
 * Holds update-check fields that check_update fills and that drive the forced or optional prompt.
 */
package com.ellavel.huanqiu.push;

import com.ellavel.entity.Entity;

public class Version extends Entity {
	// 最近的版本号
	public String latestversion;
	// 是否有新的版本
	public String available;
	public String update_url;
	public String alert;
	public String code;
	// 强制更新
	public String force;
}
