package com.ellavel.dao;

import static org.junit.Assert.*;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.obtelix.fragment.TestPicListFragment;
import com.utils.cache.DBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 图片栏目与搜索栏目：服务器 → Data → 缓存 → 下次从缓存读 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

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
		assertEquals("", rows(f.getDataFromDB("2272", 0, 2)));
	}

	@Test
	public void searchColumnCachedUnderItsKey() throws Exception {
		String url = "http://cms.example/api_v2.php?action=search&keyword=" + java.net.URLEncoder.encode("高铁", "utf-8") + "&s=";
		Data d = DataSource.list_Fromnet(url, "searchp1", 0, 20, true, "221");
		assertEquals(1, d.list.size());
		Listitem li = (Listitem) d.list.get(0);
		assertEquals("1005", li.nid);
		assertEquals("/img/news1005.png", li.icon);
		assertEquals("1005", ((Listitem) DataSource.list_fromDB("searchp1", 0, 20).list.get(0)).nid);
		assertEquals(1, DBHelper.getDBHelper().select("listitemarticle", Listitem.class, "cid='searchp1'", 0, 20).size());
	}

	@Test
	public void weiboTimelineOverHttps() throws Exception {
		Data d = DataSource.weilist_FromNet("https://api.weibo.com/2/statuses/user_timeline.json?source=k&uid=", "1265998927", 0, 2);
		assertEquals(2, d.list.size());
		for (Object o : d.list)
			assertEquals("1265998927", ((com.ellavel.weibo.WeiboItemInfor) o).getUserID());
	}
}
