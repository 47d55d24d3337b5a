package com.ellavel.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.ellavel.fragment.ListFragment;
import com.utils.FinalVariable;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 广告：启动全屏广告的下载、广告点击、列表中的固定广告 */
public class ClientShowAd {
	static final String AD_URL = "/api_v2.php?action=";
	/** 列表中的固定广告被点过 */
	public boolean fixed_isclick = false;

	/**
	 * 取全屏广告列表存入 INITAD_DATA，下次启动由 ShowFullAd 显示。列表的 time 变了才下载各广告的 zip
	 * (ShowFullAd 发现文件缺失时把 init_ad_time_set 退回旧值，于是下次重新下载)。
	 */
	public static void initFullAd() {
		try {
			String json = JsonDao.getInfo(Urls.main + AD_URL + "fullad&pid=" + FinalVariable.pid);
			List<FullAdItem> items = JsonAD.parseFullad(json);
			PerfHelper.setInfo(ShowFullAd.INITAD_DATA, json);
			String time = new JSONObject(json).optString("time");
			String old = PerfHelper.getStringData("init_ad_time_set");
			if (time.equals(old))
				return;
			PerfHelper.setInfo(ShowFullAd.INIT_AD_OLDTIME_SETTING, old);
			PerfHelper.setInfo("init_ad_time_set", time);
			long now = System.currentTimeMillis() / 1000;
			for (FullAdItem item : items) {
				if (Long.parseLong(item.e_time) > now)
					ShowFullAd.getInputStream(Urls.main + AD_URL + "adzip&id=" + item.id, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 打开广告链接；打开了返回 true */
	public static boolean dealClick(Context context, String url) {
		if (url == null || !url.startsWith("http"))
			return false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 广告页要用脚本和本地存储 */
	public static void setWebView(WebView wv) {
		WebSettings s = wv.getSettings();
		s.setJavaScriptEnabled(true);
		s.setDomStorageEnabled(true);
		s.setDatabaseEnabled(true);
	}

	/**
	 * 列表的固定广告：{"list":[{"nid","title","icon","other"(链接)}]} 的第一条作为 isad 行放在列表最前
	 * (头条之后)。只放进文章列表。
	 */
	@SuppressWarnings("unchecked")
	public void showAdFIXED(Context context, final int adType, final ListFragment.ListAdapter adapter, final String keyword) {
		new Thread() {
			public void run() {
				try {
					JSONArray ja = new JSONObject(JsonDao.getInfo(Urls.main + AD_URL + "fixedad&type=" + adType + "&keyword="
							+ URLEncoder.encode(keyword == null ? "" : keyword, "utf-8"))).getJSONArray("list");
					if (ja.length() == 0)
						return;
					JSONObject o = ja.getJSONObject(0);
					final Listitem li = new Listitem();
					li.nid = o.getString("nid");
					li.title = o.getString("title");
					li.icon = o.optString("icon");
					li.other = o.optString("other");
					li.isad = "true";
					Utils.h.post(new Runnable() {
						public void run() {
							List datas = adapter.datas;
							if (fixed_isclick || (datas.size() > 0 && !(datas.get(0) instanceof Listitem)))
								return;
							int at = datas.size() > 0 && "true".equals(((Listitem) datas.get(0)).ishead) ? 1 : 0;
							datas.add(at, li);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
