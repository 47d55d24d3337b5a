/*
 * Wraps the app's own weibo API and the Weibo comments endpoint. Share, comment and repost
 * requests go through post, which runs call on a new thread and reports to a Handler. call builds
 * the form parameters and parses the reply as JSON. The short-link lookup uses call the same way
 * with its own message codes. getComments blocks its caller, and WeiboInfoActivity runs it on a
 * worker thread.
 */
package com.ellavel.weibo;

import android.os.Handler;
import android.os.Message;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.JsonDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博接口：分享、评论、转发、短链接、评论列表，以及账号绑定页
 */
public class WeiboDao {
	public static final String api = "http://api.vendor.example/wb/api_v2.php";
	/** 绑定页，调用方加上 &uid= 和 &sname= */
	public static final String pushbind = api + "?action=bind";
	static final String comments_url = "https://api.weibo.com/2/comments/show.json?source=YOUR_WEIBO_APP_KEY";
	/** 发送结果：what 为 SEND_OK 或 SEND_FAIL，obj 为提示，arg2 为 1 新浪、2 腾讯、3 人人 */
	public static final int SEND_OK = 1, SEND_FAIL = 2;
	/**
	 * Locale.US makes English day and month names parse whatever the device locale is.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);

	public static void weibo_share_article(String sname, String content, String picurl, String ispic, Handler handler) {
		post(handler, sname, "share", "content", content, "picurl", picurl, "ispic", ispic);
	}

	public static void weibo_share_article_renren(String sname, String content, String picurl, String url,
			String title, Handler handler) {
		post(handler, sname, "share", "content", content, "picurl", picurl, "url", url, "title", title);
	}

	public static void weibo_comment(String sname, String sid, String comment, Handler handler) {
		post(handler, sname, "comment", "sid", sid, "comment", comment);
	}

	public static void weibo_repost(String sname, String sid, String status, boolean comment, Handler handler) {
		post(handler, sname, "repost", "sid", sid, "status", status, "is_comment", comment ? "1" : "0");
	}

	/** 取文章 aid 的短链接：10014 带链接，10002 失败 */
	public static void weibo_get_shortid(final String aid, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					JSONObject jo = call(null, "shorturl", "aid", aid);
					// Only code "1" counts as success. Any other code, a missing url field or any
					// exception falls through to 10002.
					if ("1".equals(jo.optString("code"))) {
						handler.obtainMessage(10014, jo.getString("url")).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(10002);
			}
		}.start();
	}

	/** 一条微博的评论（第 page 页，从 1 起），阻塞调用 */
	public static List<WeiboContent> getComments(String sid, int page, int count) throws Exception {
		// A reply without a comments array throws JSONException to the caller.
		JSONArray ja = new JSONObject(JsonDao.getInfo(comments_url + "&id=" + sid + "&count=" + count + "&page=" + page))
				.getJSONArray("comments");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<WeiboContent> l = new ArrayList<WeiboContent>();
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			// Each created_at is parsed with sdf and rewritten as yyyy-MM-dd HH:mm. A single
			// unparseable date throws ParseException and loses the whole page.
			l.add(new WeiboContent(o.getJSONObject("user").getString("name"),
					df.format(sdf.parse(o.getString("created_at"))), o.getString("text")));
		}
		return l;
	}

	static JSONObject call(String sname, String action, String... kv) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", action));
		if (sname != null)
			param.add(new BasicNameValuePair("sname", sname));
		// kv alternates key and value, so ("sid", "42", "comment", "hi") gives sid=42 and
		// comment=hi. Pairs whose value is null are dropped. kv must have an even length, or kv[i
		// + 1] throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				param.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return new JSONObject(ClientInfo.getinfo(api, param));
	}

	/** 在后台发送，结果交给 handler */
	static void post(final Handler handler, final String sname, final String action, final String... kv) {
		new Thread() {
			public void run() {
				// Maps the account name to arg2: sina gives 1, qq 2, renren 3 and anything else 0.
				int arg2 = "sina".equals(sname) ? 1 : "qq".equals(sname) ? 2 : "renren".equals(sname) ? 3 : 0;
				// The message starts as SEND_FAIL, so only a reply with code "1" reports success.
				// obj holds the server's msg, which is empty if absent, or the network error
				// string after an exception.
				Message msg = handler.obtainMessage(SEND_FAIL, 0, arg2);
				try {
					JSONObject jo = call(sname, action, kv);
					msg.obj = jo.optString("msg");
					if ("1".equals(jo.optString("code")))
						msg.what = SEND_OK;
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = ShareApplication.shaer.getString(R.string.network_error);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
