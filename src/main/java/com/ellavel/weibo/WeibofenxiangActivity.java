/*
 * Sets up the share screen. onCreate inflates the layout, then runs findView, addListener and
 * initData in that order. addListener comes before initData, so the initial text already updates
 * the counter. Subclasses start the send, and handler hides the load view before passing the
 * result to SendSuccess or SendFail.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.BaseActivity;
import com.utils.cache.DBHelper;

/**
 * 分享到微博：文章（extra "nid"）或图片（extra "aid"）。发送结果经 handler 交给 SendSuccess / SendFail，
 * arg2 为 1 新浪、2 腾讯、3 人人。
 */
public abstract class WeibofenxiangActivity extends Activity implements BaseActivity {
	/** 权重上限：非 ASCII 字符算 2，280 即 140 个汉字 */
	public int num = 280;
	public EditText comment_view;
	public View commit_img, load;
	public TextView load_TextView, wb_share_title, zishu;
	public DBHelper db;
	public String picurl, shortID, title, url, aid;
	public boolean isImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_fenxiang);
		db = DBHelper.getDBHelper();
		findView();
		addListener();
		initData(getIntent().getStringExtra("type"));
	}

	public void findView() {
		comment_view = (EditText) findViewById(R.id.comment_view);
		commit_img = findViewById(R.id.commit_img);
		load = findViewById(R.id.load);
		load_TextView = (TextView) findViewById(R.id.load_TextView);
		wb_share_title = (TextView) findViewById(R.id.wb_share_title);
		zishu = (TextView) findViewById(R.id.zishu_textView);
	}

	public void addListener() {
		comment_view.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Remaining whole characters. For example, 10 Chinese characters weigh 20, and
				// (280 - 20) / 2 = 130. Integer division truncates toward zero, so 281 units shows
				// 0 in black; the counter turns red from 282.
				int n = (num - getCharacterNum(s.toString())) / 2;
				zishu.setText("" + n);
				zishu.setTextColor(getResources().getColor(n < 0 ? R.color.red : R.color.black));
			}
		});
	}

	/** type 为 "图片" 时分享的是图片 */
	public void initData(String type) {
		Bundle b = getIntent().getExtras();
		shortID = b.getString("shortID", "");
		title = b.getString("title", "");
		picurl = b.getString("shareURL");
		// aid wins when both extras are present; otherwise nid is used, and it is null if absent.
		aid = b.containsKey("aid") ? b.getString("aid") : b.getString("nid");
		isImage = "图片".equals(type);
		// Prefills the box with the short link if there is one, else the title. Both fall back to
		// an empty string when the extra is missing.
		comment_view.setText(shortID.length() > 0 ? shortID : title);
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			load.setVisibility(View.GONE);
			if (msg.what == WeiboDao.SEND_OK)
				SendSuccess(msg);
			else
				SendFail(msg);
		}
	};

	protected abstract void SendSuccess(Message msg);

	protected abstract void SendFail(Message msg);

	/** 非 ASCII 字符算 2 */
	public static int getCharacterNum(String content) {
		if (content == null)
			return 0;
		int n = content.length();
		// Counts UTF-16 units, so "a你" gives 1 + 2 = 3, and a character outside the BMP counts as
		// 4.
		for (char c : content.toCharArray())
			if (c > 0x7F)
				n++;
		return n;
	}
}
