/*
 * Converts between a flat PicItem list and rows of Pictorial that hold up to size items each,
 * keeping the order; unboxing reverses packing.
 */
package com.utils.cache;

import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片列表：每行size张
 */
public class PictorialOperate {
	// 按顺序每size个装成一行
	public static ArrayList<Pictorial> packing(List<PicItem> list, int size) {
		ArrayList<Pictorial> rows = new ArrayList<Pictorial>();
		for (int i = 0; i < list.size(); i++) {
			// A new row starts at each multiple of size, so 5 items with size 2 give rows of 2, 2
			// and 1. An empty list gives no rows, and a size of 0 throws ArithmeticException.
			if (i % size == 0)
				rows.add(new Pictorial());
			rows.get(rows.size() - 1).piclist.add(list.get(i));
		}
		return rows;
	}

	// 展开为一个列表
	public static List<PicItem> unboxing(List<Pictorial> rows) {
		List<PicItem> list = new ArrayList<PicItem>();
		for (Pictorial p : rows)
			list.addAll(p.piclist);
		return list;
	}
}
