/*
 * Holds one comment row: the author name, a date string already formatted by WeiboDao.getComments,
 * and the text, all set in the constructor.
 */
package com.ellavel.weibo;

import com.ellavel.entity.Entity;

/**
 * 一条微博评论
 */
public class WeiboContent extends Entity {
	String uname, date, content;

	public WeiboContent(String uname, String date, String content) {
		this.uname = uname;
		this.date = date;
		this.content = content;
	}

	public String getUname() { return uname; }
	public String getDate() { return date; }
	public String getContent() { return content; }
}
