package com.ellavel.dao;

import com.ellavel.app.ShareApplication;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求与json转换。没有网络时抛出异常。
 */
public class JsonDao {
	// 每周提醒打开客户端时上报
	static final String REMIND_URL = "http://dbms.newsapp.example/api/dbms2.php?action=dbms.remind";

	private static String execute(HttpUriRequest req) throws Exception {
		if (!Utils.isNetworkAvailable(ShareApplication.shaer))
			throw new SocketException("network unavailable");
		HttpClient client = MySSLSocketFactory.getNewHttpClient();
		try {
			return EntityUtils.toString(client.execute(req).getEntity(), "utf-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** GET，返回内容 */
	public static String getInfo(String url) throws Exception {
		return execute(new HttpGet(url));
	}

	/** POST params，用返回json对象的同名键填充c的公有字段 */
	public static Object getJsonObject(String url, List<NameValuePair> params, Class<?> c) throws Exception {
		HttpPost hp = new HttpPost(url);
		hp.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		return fill(new JSONObject(execute(hp)), c.newInstance());
	}

	static <T> T fill(JSONObject json, T o) throws Exception {
		for (Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers()) || !json.has(f.getName()) || json.isNull(f.getName()))
				continue;
			if (f.getType() == String.class)
				f.set(o, json.getString(f.getName()));
			else if (f.getType() == int.class)
				f.setInt(o, json.getInt(f.getName()));
		}
		return o;
	}

	/** 上报：用户从每周提醒打开了客户端 */
	public static void submit() {
		new Thread() {
			public void run() {
				try {
					ClientInfo.getinfo(REMIND_URL, new ArrayList<NameValuePair>());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
