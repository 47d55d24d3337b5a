/*
 * Tests HQJsonDao against the stub server and DBHelper. It covers the column menu download filling
 * part_list, list caching across the first and later pages, and reading listitemfa rows without a
 * network. col lists one part_type's rows as part_sa:part_name, in part_index order.
 */
package com.obtelix.dao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.obtelix.R;
import com.obtelix.ui.ZiDingYiAvtivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 栏目菜单、列表缓存和收藏经 HQJsonDao 与桩服务器 */
@RunWith(RobolectricTestRunner.class)
public class HQJsonDaoTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	static List<String> col(String type) {
		List<String> r = new ArrayList<String>();
		// type is concatenated into the where clause; up to 100 rows are read from page 0.
		for (part p : DBHelper.getDBHelper().select_col("part_list", part.class, "part_type='" + type + "'", 0, 100))
			r.add(p.part_sa + ":" + p.part_name);
		return r;
	}

	@Test
	public void partMenuFillsPartListWithCustomColumn() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The two search settings are expected to add searchp1 to column 221.
		PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_1, "环保");
		PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_2, "自定义");
		// 菜单里有多于一次读取（4096 字节）的中文
		for (int i = 0; i < 300; i++)
			stubserver.NewsServer.startForTests().add("part", "228", "228" + i, "很长的中文栏目名称第" + i + "个");
		// Returns the file to fetch, or null once that version has been fetched, as the last
		// assertion checks.
		String file = HQJsonDao.getPartsUrl(c.getString(R.string.part_update));
		assertEquals("class.txt", file);
		HQJsonDao.getParts(c.getString(R.string.part_update_url) + file);
		assertEquals("[2211:要闻, 2212:国际, 2213:评论, searchp1:环保]", col("221").toString());
		assertEquals("[2271:风光, 2272:人物]", col("227").toString());
		// 同一版本不再下载
		assertNull(HQJsonDao.getPartsUrl(c.getString(R.string.part_update)));
	}

	@Test
	public void listCacheReplacedOnlyByNonEmptyFirstPage() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		// A cached row for 2211 that the first-page fetch must replace.
		Listitem stale = new Listitem();
		stale.cid = "2211";
		stale.nid = "old";
		stale.getMark();
		db.insertObject(stale, "listitemarticle");
		// First page, page 0 with 10 items and true: 10 list items, plus 3 head items in d.obj.
		Data d = HQJsonDao.list_Fromnet(Urls.list_url, "2211", 0, 10, true, "221");
		assertEquals(10, d.list.size());
		assertEquals(3, ((List<?>) d.obj).size());
		assertEquals("1001", ((Listitem) d.list.get(0)).nid);
		// Page 1 with false adds to the cache: 20 rows, 1001 still first, and the stale row gone.
		HQJsonDao.list_Fromnet(Urls.list_url, "2211", 1, 10, false, "221");
		List<Listitem> cached = db.select("listitemarticle", Listitem.class, "cid='2211'", 0, 100);
		assertEquals(20, cached.size());
		assertEquals("1001", cached.get(0).nid);
		// 空的第一页保留缓存
		assertEquals(0, HQJsonDao.list_Fromnet(Urls.list_url, "2211", 10, 10, true, "221").list.size());
		// Both caches are unchanged: 20 article rows and 3 head rows.
		assertEquals(20, db.select("listitemarticle", Listitem.class, "cid='2211'", 0, 100).size());
		assertEquals(3, db.select("listitemhead", Listitem.class, "cid='2211'", 0, 100).size());
	}

	@Test
	public void favouritesComeFromTheirTableWithoutNetwork() throws Exception {
		Listitem fav = new Listitem();
		fav.cid = "2212";
		fav.nid = "1030";
		fav.title = "收藏的文章";
		DBHelper.getDBHelper().insertObject(fav, "listitemfa");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so Utils.isNetworkAvailable returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
		// With this cid, the stored listitemfa row comes back even without a network.
		Data d = HQJsonDao.list_Fromnet(Urls.list_url, "AbsFavoritesActivitylistitemfa", 0, 20, true, "news");
		assertEquals(1, d.list.size());
		assertEquals("收藏的文章", ((Listitem) d.list.get(0)).title);
		try {
			// A normal column needs the network, so this call must throw SocketException.
			HQJsonDao.list_Fromnet(Urls.list_url, "2211", 0, 20, true, "221");
			fail("network is down");
		} catch (java.net.SocketException e) {
		}
	}
}
