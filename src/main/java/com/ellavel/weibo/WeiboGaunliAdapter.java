/*
 * Builds one row per account from the parallel snames, names and icons arrays. For each row it
 * queries the database to show whether that account is bound, and under which user name. The row
 * button either deletes the weibobind record and redraws, or opens WeiboBangdingActivity on the
 * binding URL. Binding finishes in that other screen, so the hosting activity redraws on resume.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

/**
 * 账号列表：新浪、腾讯、人人，各显示是否绑定；绑定打开绑定页，解除则清除该账号
 */
public class WeiboGaunliAdapter extends BaseAdapter {
	public static final String pushbind = WeiboDao.pushbind;
	/**
	 * The three arrays must stay index-aligned, and snames.length sets the number of rows.
	 */
	static final String[] snames = { "sina", "qq", "renren" };
	static final String[] names = { "新浪微博", "腾讯微博", "人人网" };
	static final int[] icons = { R.drawable.fenxaing_xinlan_h, R.drawable.fenxaing_qq_h, R.drawable.fenxaing_renren_h };
	Activity context;
	DBHelper db = DBHelper.getDBHelper();

	public WeiboGaunliAdapter(Activity context) {
		this.context = context;
	}

	public int getCount() {
		return snames.length;
	}

	public Object getItem(int p) {
		return snames[p];
	}

	public long getItemId(int p) {
		return p;
	}

	public View getView(int p, View v, ViewGroup parent) {
		if (v == null)
			v = context.getLayoutInflater().inflate(R.layout.weibo_guanli_item, parent, false);
		final String sname = snames[p];
		// Read on every getView, so notifyDataSetChanged alone is enough to show a bind or unbind.
		final boolean bound = db.select_wb_bindmark(sname);
		((ImageView) v.findViewById(R.id.guanli_icon)).setImageResource(icons[p]);
		((TextView) v.findViewById(R.id.guanli_name)).setText(names[p]);
		((TextView) v.findViewById(R.id.guanli_user)).setText(bound ? db.select_one(sname).username : "未绑定");
		Button b = (Button) v.findViewById(R.id.guanli_btn);
		b.setText(bound ? "解除绑定" : "绑定");
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (bound) {
					db.delete_fav("weibobind", "sname=?", new String[] { sname });
					notifyDataSetChanged();
				} else {
					Intent i = new Intent(context, WeiboBangdingActivity.class);
					// Appends the current app user, stored under PerfHelper key set_user, and this
					// row's sname as the &uid= and &sname= parameters that WeiboDao.pushbind
					// expects.
					i.putExtra("m_mainurl", pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=" + sname);
					context.startActivity(i);
				}
			}
		});
		return v;
	}
}
