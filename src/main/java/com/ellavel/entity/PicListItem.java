package com.ellavel.entity;

/**
 * 图集中的一张图片
 */
public class PicListItem extends Entity {
	public String title;
	public String des;
	public String icon;
}
