/*
 * Row stored in table weibobind by WeiboBangdingActivity and deleted by sname from the account
 * list.
 */
package com.ellavel.weibo;

import com.ellavel.entity.Entity;

/**
 * 绑定的微博账号（新浪/腾讯/人人）
 */
public class WeiboUserInfor extends Entity {
	public String sname, userid, username;
}
