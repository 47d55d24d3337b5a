/*
 * Holds one push entry parsed by getJsontuisong; PushReceiver copies it into a Listitem, using mid
 * and pushtype for deduplication and routing.
 */
package com.ellavel.huanqiu.push;

import com.ellavel.entity.Entity;

public class pushinfo extends Entity {

	public String nid;// 新闻id
	public String title;// 标题
	public String pushtype;// 推送类型
	public String mid;
	public String aid;
	public String icon;
	public String info;
	public String pushdate;
	public String content_type;
	//点击图片跳转
	public String moveto_frame;
	//源站跳转
	public String location;
}
