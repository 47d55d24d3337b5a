/*
 * Fetches menu and article JSON from the server, parses it into part and Listitem objects, and
 * writes them into local tables through DBHelper so screens can read them back later. The menu
 * path runs getPartsUrl first. It sends the stored lastupdate value and returns a class_file URL
 * only when the server reports a change. getParts then downloads that URL and hands each category
 * array to parse2Part. The getJsonString variants and getwqJsonString each replace the cached
 * listitemarticle rows for one cid and return the parsed items in a Data object, while
 * list_Fromnet chooses between a local favourites table and the paged network call.
 */
package com.obtelix.dao;

import android.util.Log;

import com.ellavel.dao.DataSource;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.obtelix.ui.ZiDingYiAvtivity;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成或处理返回的json格式的数据
 */
public class HQJsonDao {
	// 获取二级菜单url
		public static String getPartsUrl(String url) {
			Log.i("hqmenu", "二级菜单更新    url: "
					+ url + PerfHelper.getStringData("lastupdate"));
			String str = null;
			try {

				// The request URL is the given url with the stored lastupdate value appended, so
				// the server can compare it with its own.
				String strs = JsonDao.getInfo(url
						+ PerfHelper.getStringData("lastupdate"));
				Log.i("hqmenu", "二级菜单更新    json: " + strs);

				JSONObject json = new JSONObject(strs);
				int code = json.getInt("code");
				// Only code 1 changes anything; any other code, or any exception, leaves
				// lastupdate untouched and returns null.
				if (code == 1) {
					String lastUpdate = json.getString("lastupdate");
					// The new lastupdate is saved before class_file is checked, so the next call
					// sends the new value even when this response carries no class_file.
					PerfHelper.setInfo("lastupdate", lastUpdate);
					if (json.has("class_file") && !json.isNull("class_file")) {
						// 更新
						str = json.getString("class_file");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null means there is nothing to update; otherwise this is the class_file string,
			// which can be passed to getParts.
			return str;
		}

		// 二级菜单
		public static void getParts(String strURL) throws Exception {
			// 取得资源对象
			URL myURL = new URL(strURL);
			// 生成连接对象
			URLConnection conn = myURL.openConnection();
			// 发出链接请求
			conn.connect();
			// 取得输入流
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();// 根据响应获取文件大小
			if (fileSize > 0 || is != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Reads the whole body in chunks of up to 4096 bytes; the 200 ms pause after each
				// chunk means a 20 KB body read in five full chunks spends about one second
				// sleeping.
				for (int numread = 0;;) {
					numread = is.read(buf);
					if (numread == -1)
						break;
					bytes.write(buf, 0, numread);
					Thread.sleep(200);
				}
				is.close();
				String strs = bytes.toString("utf-8");
				Log.i("hqmenu", "二级菜单数据    json: " + strs);
				// Both category keys are required: a missing "221" throws before "227" is parsed,
				// and the exception propagates to the caller of getParts.
				JSONObject json = new JSONObject(strs);
				parse2Part(json.getJSONArray("221"), "221");//旅游窗口
				parse2Part(json.getJSONArray("227"), "227");// 旅游路线
			}
		}

		/*
		 * 二级菜单 分类：
		 * 221:旅游窗口
		 * 227:旅游路线
		 */
		public final static String PART_ATTRACTIONS = "221";// 旅游窗口
		public final static String PART_ROUTE = "227";// 旅游路线
		/**
		 * Replaces all rows of one part_type in part_list with the array's entries, numbering them
		 * by array position in part_index.
		 */
		private static void parse2Part(JSONArray ja, String parttype) {
			List<part> partList = null;
			DBHelper db = DBHelper.getDBHelper();
			int count = ja.length();
			partList = new ArrayList<part>();
			// The delete runs before the loop and outside the try, so if an entry lacks "sa" or
			// "name", the rows inserted before it stay and the rest are absent until the next
			// update.
			db.delete_fav("part_list", "part_type=?", new String[] { parttype });
			try {
				for (int i = 0; i < count; i++) {
					JSONObject obj = ja.getJSONObject(i);
					String sa = obj.getString("sa");
					String name = obj.getString("name");
					part o = new part();
					o.part_sa = sa;
					o.part_name = name;
					o.part_type = parttype;
					o.part_index = i;
					db.insertObject(o, "part_list");
				}
				// 追加用户自定义的分类
				if (PART_ATTRACTIONS.equals(parttype)) {
					part p = new part();
					{
						if(!"自定义".equals(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_1))){
						// Index is the number of 221 rows now stored, at most 100 because of the
						// select's limit; with five entries from the server, the first custom
						// entry gets part_index 4 and the second, counted after that insert, gets
						// 5.
						int index = db.select_col("part_list", part.class,
								"part_type='221'", 0, 100).size();
						p.part_type = PART_ATTRACTIONS;
						p.part_name = PerfHelper
								.getStringData(ZiDingYiAvtivity.SEARCHP_1);
						// The preference key itself is saved as part_sa, while the user's label
						// read from that key goes into part_name.
						p.part_sa = ZiDingYiAvtivity.SEARCHP_1;
						p.part_index = index - 1;
						db.insertObject(p, "part_list");
						}
					}
					{
						if(!"自定义".equals(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_2))){
						int index = db.select_col("part_list", part.class,
								"part_type='221'", 0, 100).size();
						p.part_type = PART_ATTRACTIONS;
						p.part_name = PerfHelper
								.getStringData(ZiDingYiAvtivity.SEARCHP_2);
						p.part_sa = ZiDingYiAvtivity.SEARCHP_2;
						p.part_index = index - 1;
						db.insertObject(p, "part_list");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Deletes the rows of parttype whose part_sa is not among those in partList, binding each
		 * sa value to its own placeholder.
		 */
		private static void deleteData(List<part> partList, String parttype) {
			try {
				DBHelper db = DBHelper.getDBHelper();
				// 所有得到的part
				int len = partList.size();
				String where = "";// 条件
				String mark = "";// 辅助标记字符串
				String[] sa = new String[len];
				for (int i = 0; i < len; i++) {
					mark += "?,";
					sa[i] = partList.get(i).part_sa;
				}
				// Drops the trailing comma, so three parts give "?,?,?". With an empty list this
				// substring call throws, the catch prints it, and nothing is deleted.
				mark = mark.substring(0, mark.length() - 1);
				where = "part_type='" + parttype + "' and part_sa not in("
						+ mark + ")";
				db.delete_fav("part_list", where, sa);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Parses a response with a "head" array and a "list" array: head items go into
		 * listitemhead and Data.obj, list items into listitemarticle and Data.list, all tagged
		 * with oldtype as cid.
		 */
		public static Data getJsonString(String url,String oldtype,boolean isfirstload) throws Exception {

			DBHelper db=DBHelper.getDBHelper();
			String strs=JsonDao.getInfo(url);
			JSONObject obj1 = new JSONObject(strs);

			Data d = new Data();
			ArrayList<Listitem> head= new ArrayList<Listitem>();
			// A missing "head" array or a bad head item is only logged: d.obj stays unset, any
			// head rows already inserted remain, and parsing goes on with "list".
			try{
				JSONArray json = obj1.getJSONArray("head");
				head=new ArrayList<Listitem>();
				int count = json.length();
				// Old head rows are deleted only on a first load and only when the server sent at
				// least one head item, so an empty head keeps the cached ones.
				if(isfirstload&&count>0){
					DataSource.delete("listitemhead", "cid=?", new String[]{oldtype});
				}
				// At most five head items are kept, and each is inserted as soon as it is parsed.
				for(int i=0;i<json.length()&&i<5;i++){
					JSONObject headJson=json.getJSONObject(i);
					Listitem headItem=new Listitem();
					headItem.cid=oldtype;
					headItem.nid=headJson.getString("id");
					// Straight apostrophes in titles are replaced with ‘ before storing.
					headItem.title=headJson.getString("title").replaceAll("'", "‘");
					headItem.other=headJson.getString("delay");
					try{
						headItem.icon=headJson.getString("icon");
					}catch(Exception e){
						e.printStackTrace();
					}
					headItem.getMark();
					headItem.ishead="true";
					head.add(headItem);
					db.insertObject(headItem, "listitemhead");
				}
				d.obj=head;
			}catch(Exception e){
				e.printStackTrace();	
			}
			// Unlike "head", a missing "list" array throws out of the method.
			JSONArray json = obj1.getJSONArray("list");
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			int count = json.length();
			// Same guard as the head delete: a later page or an empty list adds rows without
			// clearing earlier ones.
			if(isfirstload&&count>0){
				DataSource.delete("listitemarticle", "cid=?", new String[]{oldtype});
			}
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = json.getJSONObject(i);
				o.cid = oldtype;
				o.nid = obj.getString("id");
				o.title = obj.getString("title").replaceAll("'", "‘");
				// "des" and "adddate" are read only when present; if "icon" is missing, the
				// exception is swallowed and the item is still added without an icon.
				try{
				if(obj.has("des")){
					o.des = obj.getString("des").replaceAll("'", "‘");
				}
				if(obj.has("adddate")){
					o.u_date = obj.getString("adddate");
				}
				o.icon = obj.getString("icon");
				}catch(Exception e){

				}

				o.getMark();
				al.add(o);
			}
			d.list=al;
			// The whole list is inserted in one call after parsing, so a throw inside the loop
			// stores none of these list items.
			db.insert(al, "listitemarticle", Listitem.class);
			return d;
		}
		/**
		 * Reads the "zazhi" array and also stores each item's qs in other and cb in share_image;
		 * unlike the three-argument version, it clears the cached rows for oldtype whenever the
		 * array is non-empty, with no first-load flag.
		 */
		public static Data getJsonString(String url,String oldtype) throws Exception {

			DBHelper db=DBHelper.getDBHelper();
			String strs=JsonDao.getInfo(url);
			JSONArray json = new JSONObject(strs).getJSONArray("zazhi");
			Data d = new Data();
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			int count = json.length();
			if(count>0){
				DataSource.delete("listitemarticle", "cid=?", new String[]{oldtype});
			}
			for (int i = 0; i < count; i++) {
				Listitem o = new Listitem();
				JSONObject obj = json.getJSONObject(i);
				o.cid = oldtype;
				o.nid = obj.getString("id");
				o.title = obj.getString("title").replaceAll("'", "‘");
				o.other=obj.getString("qs");
				o.share_image=obj.getString("cb");
				try{
					if(obj.has("des")){
						o.des = obj.getString("des").replaceAll("'", "‘");
					}
					if(obj.has("adddate")){
						o.u_date = obj.getString("adddate");
					}
					o.icon = obj.getString("icon");
				}catch(Exception e){

				}

				o.getMark();
				al.add(o);
			}
			d.list=al;
			db.insert(al, "listitemarticle", Listitem.class);
			return d;
		}
		/**
		 * Flattens a two-level "list": each outer entry that has its own "list" contributes all of
		 * its inner items, each tagged with the outer cbnf in list_type and with its own cbsj in
		 * share_image; outer entries without "list" are skipped.
		 */
		public static Data getwqJsonString(String url,String oldtype) throws Exception {

			DBHelper db=DBHelper.getDBHelper();
			String strs=JsonDao.getInfo(url);
			JSONObject obj1 = new JSONObject(strs);
			JSONArray json = obj1.getJSONArray("list");
			Data d = new Data();
			ArrayList<Listitem> al = new ArrayList<Listitem>();
			int count = json.length();
			// The cache is cleared when the outer array is non-empty, even if every inner list
			// turns out to be empty.
			if(count>0){
				DataSource.delete("listitemarticle", "cid=?", new String[]{oldtype});
			}
			for (int i = 0; i < count; i++) {
				JSONObject jsonobj=json.getJSONObject(i);
				if(jsonobj.has("list")){
					JSONArray jsona=jsonobj.getJSONArray("list");
					String cbnf=json.getJSONObject(i).getString("cbnf");
					int counta = jsona.length();
						for (int j = 0; j < counta; j++) {
							Listitem o = new Listitem();
							JSONObject obj = jsona.getJSONObject(j);
							o.cid = oldtype;
							o.nid = obj.getString("id");
							o.title = obj.getString("title").replaceAll("'", "‘");
							o.other=obj.getString("qs");
							o.list_type=cbnf;
							o.share_image=obj.getString("cbsj");
							try{
								if(obj.has("des")){
									o.des = obj.getString("des").replaceAll("'", "‘");
								}
								if(obj.has("adddate")){
									o.u_date = obj.getString("adddate");
								}
								o.icon = obj.getString("icon");
							}catch(Exception e){

							}

							o.getMark();
							al.add(o);
						}
				}
			}
			d.list=al;
			db.insert(al, "listitemarticle", Listitem.class);
			return d;
		}

		/**
		 * An oldtype starting with "AbsFavoritesActivity" reads saved items from the local table
		 * named by the rest of the string, so "AbsFavoritesActivityfav" reads table "fav"; any
		 * other oldtype is fetched from the network.
		 */
		public static Data list_Fromnet(String listUrl, String oldtype, int page, int length,
				boolean isfirst,String part_type) throws Exception {

				Data d;
				if (oldtype.startsWith("AbsFavoritesActivity")) {// 收藏
					DBHelper db = DBHelper.getDBHelper();
					ArrayList<Listitem> al = db.select(oldtype.replace(
							"AbsFavoritesActivity", ""), Listitem.class, null, page,
							length);
					d = new Data();
					d.list = al;
				} else {
					// Paging is by item offset: page 2 with length 20 requests offset 40 and count
					// 20, and isfirst decides whether cached rows are cleared.
					d = getJsonString(listUrl +oldtype+ "&offset=" + (page * length)
							+ "&count=" + length, oldtype,isfirst);
				}
			return d;
		}
}
