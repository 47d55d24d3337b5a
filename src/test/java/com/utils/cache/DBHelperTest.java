/*
 * Checks DBHelper's paging, its one-row-per-mark rule and column setup directly, without the
 * server. Rows come from item, whose getMark call gives each the cid_nid key that decides whether
 * an insert adds or replaces a row.
 */
package com.utils.cache;

import static org.junit.Assert.*;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 数据库缓存的规则 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	static Listitem item(String cid, String nid) {
		Listitem li = new Listitem();
		li.cid = cid;
		li.nid = nid;
		li.title = "t" + nid;
		li.getMark();
		return li;
	}

	static List<String> nids(List<Listitem> l) {
		List<String> r = new ArrayList<String>();
		for (Listitem li : l)
			r.add(li.nid);
		return r;
	}

	/**
	 * select takes a page number and a page size: page 1 of size 2 skips two rows (n2, n3), page 2
	 * holds only n4, and select_Obj_1 gives the first match, n0.
	 */
	@Test
	public void selectPagesByCountRowsInInsertOrder() {
		DBHelper db = DBHelper.getDBHelper();
		List<Listitem> l = new ArrayList<Listitem>();
		for (int i = 0; i < 5; i++)
			l.add(item("a", "n" + i));
		l.add(item("b", "x"));
		db.insert(l, "listitemarticle", Listitem.class);
		assertEquals(Arrays.asList("n2", "n3"), nids(db.select("listitemarticle", Listitem.class, "cid='a'", 1, 2)));
		assertEquals(Arrays.asList("n4"), nids(db.select("listitemarticle", Listitem.class, "cid='a'", 2, 2)));
		assertEquals("n0", ((Listitem) db.select_Obj_1("listitemarticle", Listitem.class, "cid='a'")).nid);
	}

	/**
	 * Inserting the same mark again replaces the row in its place with the new title; nid 7 in
	 * column 222 has another mark, so it is a second row after it.
	 */
	@Test
	public void getMarkMakesOneRowPerColumnAndArticle() {
		assertEquals("221_7", item("221", "7").getMark());
		DBHelper db = DBHelper.getDBHelper();
		db.insertObject(item("221", "7"), "listitemarticle");
		Listitem again = item("221", "7");
		again.title = "new";
		db.insertObject(again, "listitemarticle");
		db.insertObject(item("222", "7"), "listitemarticle");
		ArrayList<Listitem> rows = db.select("listitemarticle", Listitem.class, "nid='7'", 0, 10);
		assertEquals(2, rows.size());
		assertEquals("222", rows.get(1).cid);
		assertEquals("new", rows.get(0).title);
	}

	/**
	 * Two initparts calls must not duplicate rows; type 221 parts come back by part_index (0
	 * before 1025), and the three weibo tabs are added in fixed order.
	 */
	@Test
	public void columnsInIndexOrderAndWeiboTabs() {
		DBHelper db = DBHelper.getDBHelper();
		for (String[] r : new String[][] { { "searchp1", "1025" }, { "2211", "0" } }) {
			part p = new part();
			p.part_sa = r[0];
			p.part_type = "221";
			p.part_index = Integer.parseInt(r[1]);
			db.insertObject(p, "part_list");
		}
		db.initparts();
		db.initparts();
		assertEquals(Arrays.asList("2211", "searchp1"), sas(db.select_col("part_list", part.class, "part_type='221'", 0, 100)));
		assertEquals(Arrays.asList("officialwb", "weirenwu", "weiboqun"),
				sas(db.select_col("part_list", part.class, "part_type='weibo'", 0, 100)));
	}

	static List<String> sas(List<part> l) {
		List<String> r = new ArrayList<String>();
		for (part p : l)
			r.add(p.part_sa);
		return r;
	}
}
