/*
 * Maps plain objects to SQLite rows by reflection: public non-static String and int fields go to
 * columns of the same name, and on reading, each column is copied back into the matching field of
 * a new instance. getDBHelper shares one helper per application object, and onCreate builds every
 * table in SCHEMA when the database file is first created. Writes replace rows that clash on a
 * UNIQUE column. Reads return one page, using LIMIT offset,count and ordered by rowid. The
 * bound-account methods query weibobind directly with SQL.
 */
package com.utils.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.part;
import com.ellavel.weibo.WeiboUserInfor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：栏目、列表缓存、收藏、已读、广告、绑定的微博账号。
 * 实体的公有字段与同名列对应。
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * n_mark is UNIQUE, so storing an item whose n_mark is already present replaces the cached row
	 * instead of adding a second one.
	 */
	private static final String LISTITEM = "(nid TEXT, title TEXT, des TEXT, icon TEXT, other TEXT, c_id INTEGER, cid TEXT,"
			+ " u_date TEXT, share_image TEXT, list_type TEXT, n_mark TEXT UNIQUE, ishead TEXT, isad TEXT, sugfrom INTEGER)";
	private static final String PICITEM = "(nid TEXT, cid TEXT, title TEXT, des TEXT, icon TEXT)";
	private static final String[] SCHEMA = {
			"CREATE TABLE part_list (part_sa TEXT, part_name TEXT, part_type TEXT, part_index INTEGER, part_choise TEXT)",
			"CREATE TABLE listitemhead " + LISTITEM, // 头条
			"CREATE TABLE listitemarticle " + LISTITEM, // 列表缓存
			"CREATE TABLE listitemfa " + LISTITEM.replace(" UNIQUE", ""), // 文章收藏（按nid去重）
			"CREATE TABLE listitempic " + PICITEM, // 图片列表缓存
			"CREATE TABLE listitempicfa " + PICITEM, // 图片收藏
			"CREATE TABLE readitem (nid TEXT UNIQUE)", // 已读
			"CREATE TABLE fulladinfo (ad_id TEXT, type TEXT, url TEXT, times TEXT, s_time TEXT, e_time TEXT)",
			"CREATE TABLE weibobind (sname TEXT UNIQUE, userid TEXT, username TEXT)" };// 绑定的微博账号
	/**
	 * Account names reported by select_weibomar, each checked with select_wb_bindmark.
	 */
	private static final String[] WEIBO = { "sina", "qq", "renren" };
	private static DBHelper helper;
	private final ShareApplication app;

	private DBHelper(ShareApplication app) {
		// Version 1; SQLiteOpenHelper calls onCreate only when the database file does not exist
		// yet.
		super(app, "ellavel.db", null, 1);
		this.app = app;
	}

	/**
	 * A new helper is built when ShareApplication.shaer is no longer the object the cached helper
	 * was made with; synchronized so that concurrent first calls create only one helper.
	 */
	public static synchronized DBHelper getDBHelper() {
		if (helper == null || helper.app != ShareApplication.shaer)
			helper = new DBHelper(ShareApplication.shaer);
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String s : SCHEMA)
			db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * getFields returns public fields only, inherited ones included; static fields are skipped,
	 * and types other than String and int are ignored. A null String becomes the text "null"
	 * through String.valueOf.
	 */
	private static ContentValues values(Object o) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : o.getClass().getFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				if (f.getType() == String.class)
					cv.put(f.getName(), String.valueOf(f.get(o)));
				else if (f.getType() == int.class)
					cv.put(f.getName(), f.getInt(o));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	/** 存入一行，唯一列相同的旧行被替换 */
	public void insertObject(Object o, String table) {
		// With CONFLICT_REPLACE, a row clashing on a UNIQUE column is deleted and the new one is
		// inserted; tables without UNIQUE simply gain a row.
		getWritableDatabase().insertWithOnConflict(table, null, values(o), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * One transaction around all inserts: if any insert throws, none are kept. The nested
	 * insertObject calls run on the same database object.
	 */
	public void insert(List<?> list, String table, Class<?> c) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Object o : list)
				insertObject(o, table);
			// Without this mark, endTransaction rolls the whole batch back.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * LIMIT is "offset,count" with offset = page*count: page 2 and count 10 give "20,10", which
	 * are rows 21 to 30.
	 */
	private <T> ArrayList<T> query(String table, Class<T> c, String where, String[] args, String order, int page,
			int count) {
		ArrayList<T> al = new ArrayList<T>();
		Cursor cur = getReadableDatabase().query(table, null, where, args, null, null, order,
				page * count + "," + count);
		try {
			while (cur.moveToNext()) {
				// c needs an accessible no-argument constructor.
				T o = c.newInstance();
				for (int i = 0; i < cur.getColumnCount(); i++) {
					Field f;
					try {
						f = c.getField(cur.getColumnName(i));
					} catch (NoSuchFieldException e) {
						// Columns with no matching public field are skipped, so a class may map
						// only part of a table.
						continue;
					}
					if (f.getType() == int.class)
						f.setInt(o, cur.getInt(i));
					else if (f.getType() == String.class)
						f.set(o, cur.getString(i));
				}
				al.add(o);
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked.
			throw new RuntimeException(e);
		} finally {
			// The cursor is closed even when reflection fails.
			cur.close();
		}
		return al;
	}

	/** 第page页（每页count行，从0起），按存入顺序 */
	public <T> ArrayList<T> select(String table, Class<T> c, String where, int page, int count) {
		return query(table, c, where, null, "rowid", page, count);
	}

	public <T> ArrayList<T> select(String table, Class<T> c, String where, String[] args, int page, int count) {
		return query(table, c, where, args, "rowid", page, count);
	}

	/** 栏目，按 part_index 排序 */
	public <T> ArrayList<T> select_col(String table, Class<T> c, String where, int page, int count) {
		return select_col(table, c, where, null, page, count);
	}

	public <T> ArrayList<T> select_col(String table, Class<T> c, String where, String[] args, int page, int count) {
		// Rows with the same part_index keep their insertion order.
		return query(table, c, where, args, "part_index, rowid", page, count);
	}

	/** 第一行，没有时为null */
	public Object select_Obj_1(String table, Class<?> c, String where) {
		// Page 0 with count 1 is LIMIT 0,1.
		ArrayList<?> al = select(table, c, where, 0, 1);
		return al.isEmpty() ? null : al.get(0);
	}

	public void delete_fav(String table, String where, String[] args) {
		// Deletes the rows of any table that match where and args; a null where deletes every row.
		getWritableDatabase().delete(table, where, args);
	}

	/** 写入微博栏目的三个标签 */
	public void initparts() {
		String[][] tabs = { { "officialwb", "官方微博" }, { "weirenwu", "微人物" }, { "weiboqun", "微博群" } };
		// part_list has no UNIQUE column, so the old weibo rows are deleted first; repeated calls
		// then leave exactly three rows, indexed 0 to 2 in array order.
		delete_fav("part_list", "part_type=?", new String[] { "weibo" });
		for (int i = 0; i < tabs.length; i++) {
			part p = new part();
			p.part_sa = tabs[i][0];
			p.part_name = tabs[i][1];
			p.part_type = "weibo";
			p.part_index = i;
			insertObject(p, "part_list");
		}
	}

	/** 账号sname（sina/qq/renren）的绑定信息；未绑定时各字段为null */
	public WeiboUserInfor select_one(String sname) {
		WeiboUserInfor u = new WeiboUserInfor();
		u.sname = sname;
		// sname is UNIQUE, so at most one row matches.
		Cursor c = getReadableDatabase().rawQuery("SELECT userid, username FROM weibobind WHERE sname=?",
				new String[] { sname });
		if (c.moveToFirst()) {
			u.userid = c.getString(0);
			u.username = c.getString(1);
		}
		c.close();
		return u;
	}

	public boolean select_wb_bindmark(String sname) {
		String id = select_one(sname).userid;
		// Null, the empty string and the text "null" all count as not bound; values() writes
		// "null" for a null field.
		return id != null && !"".equals(id) && !"null".equals(id);
	}

	/** 每个账号一个map：mark 为 "true"/"false" */
	public Map<String, Map<String, String>> select_weibomar() {
		Map<String, Map<String, String>> m = new HashMap<String, Map<String, String>>();
		for (String s : WEIBO)
			m.put(s, Collections.singletonMap("mark", String.valueOf(select_wb_bindmark(s))));
		return m;
	}
}
