package com.ellavel.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表的一行
 */
public class Pictorial extends Entity {
	public List<PicItem> piclist = new ArrayList<PicItem>();
}
