package com.ellavel.dao;

import android.database.Cursor;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.obtelix.fragment.WeiboListFragment;
import com.utils.cache.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表数据：网络（json）→ Data → 数据库缓存，以及从缓存读取
 */
public class DataSource {
	public static void delete(String table, String where, String[] args) {
		DBHelper.getDBHelper().delete_fav(table, where, args);
	}

	public static int count(String table, String where) {
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().query(table, new String[] { "count(*)" }, where, null,
				null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 记为已读 */
	public static void insertRead(String nid) throws Exception {
		DBHelper.getDBHelper().getWritableDatabase().execSQL("INSERT OR IGNORE INTO readitem (nid) VALUES (?)",
				new Object[] { nid });
	}

	/** 缓存的栏目oldtype的列表 */
	public static Data list_fromDB(String oldtype, int page, int count) throws Exception {
		Data d = new Data();
		d.list = DBHelper.getDBHelper().select("listitemarticle", Listitem.class, "cid=?", new String[] { oldtype }, page, count);
		return d;
	}

	// 读 {"list":[{实体字段...}]}，第一页有数据时替换table中cid为oldtype的缓存
	private static <T> ArrayList<T> fromNet(String url, String table, String oldtype, boolean isfirst, Class<T> c)
			throws Exception {
		JSONArray ja = new JSONObject(JsonDao.getInfo(url)).getJSONArray("list");
		ArrayList<T> al = new ArrayList<T>();
		for (int i = 0; i < ja.length(); i++) {
			T o = JsonDao.fill(ja.getJSONObject(i), c.newInstance());
			c.getField("cid").set(o, oldtype);
			if (o instanceof Listitem)
				((Listitem) o).getMark();
			al.add(o);
		}
		if (isfirst && al.size() > 0)
			delete(table, "cid=?", new String[] { oldtype });
		DBHelper.getDBHelper().insert(al, table, c);
		return al;
	}

	/** 搜索栏目：listUrl + oldtype + 分页参数 */
	public static Data list_Fromnet(String listUrl, String oldtype, int page, int length, boolean isfirst,
			String part_type) throws Exception {
		Data d = new Data();
		d.list = fromNet(listUrl + oldtype + "&offset=" + (page * length) + "&count=" + length, "listitemarticle",
				oldtype, isfirst, Listitem.class);
		return d;
	}

	public static Data getPicListDataByDB(String table, String part, int page, int count, Class<?> c)
			throws Exception {
		Data d = new Data();
		d.list = DBHelper.getDBHelper().select(table, c, "cid=?", new String[] { part }, page, count);
		return d;
	}

	/** 图片栏目：url + oldtype + 分页参数 */
	public static Data getPicListByNet(String url, String oldtype, int page, int count, boolean isfirst)
			throws Exception {
		Data d = new Data();
		if (oldtype.startsWith("AbsFavoritesActivity")) {// 收藏：读本地表
			d.list = DBHelper.getDBHelper().select(oldtype.replace("AbsFavoritesActivity", ""), PicItem.class, null,
					page, count);
			return d;
		}
		d.list = fromNet(url + oldtype + "&offset=" + (page * count) + "&count=" + count, "listitempic", oldtype,
				isfirst, PicItem.class);
		return d;
	}

	/** 用户oldtype的微博（页码从1起） */
	public static Data weilist_FromNet(String url, String oldtype, int page, int count) throws Exception {
		Data d = new Data();
		d.list = WeiboListFragment.getJsonString_weibo(url + oldtype + "&count=" + count + "&page=" + (page + 1));
		return d;
	}
}
