package com.ellavel.entity;

/**
 * 列表条目（文章、头条、收藏、推送）
 */
public class Listitem extends Items {
	public String cid;// 栏目
	public String u_date;
	public String share_image;
	public String list_type;
	public String n_mark;// 唯一标记：栏目_文章id
	public String ishead;
	public String isad;
	public int sugfrom;// 0文章 1图片

	/** 由栏目和id生成唯一标记，同一栏目的同一文章再次存入时替换旧行 */
	public String getMark() {
		n_mark = cid + "_" + nid;
		return n_mark;
	}
}
