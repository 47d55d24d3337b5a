package com.ellavel.ad;

import com.ellavel.entity.Entity;

/** 全屏广告：type 为 html 或 video，url 为点击去向，times 为显示毫秒数，s_time/e_time 为起止秒 */
public class FullAdItem extends Entity {
	public String id;
	public String type;
	public String url;
	public String times;
	public String s_time;
	public String e_time;
}
