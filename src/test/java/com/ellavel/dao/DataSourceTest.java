/*
 * Checks that TestPicListFragment packs a picture column fetched from the stub server into rows of
 * two. It then checks that the same rows come back from the database cache, while a column never
 * fetched gives none.
 */
package com.ellavel.dao;

import static org.junit.Assert.*;

import com.ellavel.entity.Data;
import com.ellavel.entity.Pictorial;
import com.obtelix.fragment.TestPicListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 图片栏目：服务器 → Data → 缓存 → 下次从缓存读 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
	@BeforeClass
	public static void server() {
		// Starts the stub server once for the whole class.
		stubserver.NewsServer.startForTests();
	}

	/**
	 * Renders each Pictorial row as its nids in brackets, e.g. "[p3001 p3002 ]", so the grouping
	 * is compared as one string.
	 */
	static String rows(Data d) {
		StringBuilder sb = new StringBuilder();
		for (Object o : d.list) {
			sb.append('[');
			for (com.ellavel.entity.PicItem p : ((Pictorial) o).piclist)
				sb.append(p.nid).append(' ');
			sb.append(']');
		}
		return sb.toString();
	}

	@Test
	public void pictureListPackedInRowsAndCached() throws Exception {
		TestPicListFragment f = new TestPicListFragment();
		assertEquals("[p3001 p3002 ][p3003 ]", rows(f.getDataFromNet(null, "2271", 0, 2, true, "227")));
		assertEquals("[p3001 p3002 ][p3003 ]", rows(f.getDataFromDB("2271", 0, 2)));
		// Nothing was fetched for 2272, so its cache is empty.
		assertEquals("", rows(f.getDataFromDB("2272", 0, 2)));
	}
}
