package com.ellavel.ad;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonAD {
	/** 解析广告列表 {"time":..,"list":[{"id","type","url","times","s_time","e_time"}]} */
	public static List<FullAdItem> parseFullad(String json) throws JSONException {
		List<FullAdItem> items = new ArrayList<FullAdItem>();
		JSONArray ja = new JSONObject(json).getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject o = ja.getJSONObject(i);
			FullAdItem item = new FullAdItem();
			item.id = o.getString("id");
			item.type = o.getString("type");
			item.url = o.optString("url");
			item.times = o.optString("times", "3000");
			item.s_time = o.getString("s_time");
			item.e_time = o.getString("e_time");
			items.add(item);
		}
		return items;
	}
}
