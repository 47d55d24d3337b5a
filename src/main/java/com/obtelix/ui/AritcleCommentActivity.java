/*
 * Lets the user write a comment on an article, passed in as the "id" extra, and posts it to the
 * server on a background thread. The compose view shows a running count of remaining length,
 * recomputed after each edit. On send, a bound "sina" or "qq" account name is used as the author
 * if one is stored. Otherwise the user is either sent to the binding screen or posted as a fixed
 * client name, depending on the comment_need_bind resource. The worker thread reports its result
 * through mHandler, which runs on the UI thread and clears the box on success.
 */
package com.obtelix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.dao.ClientInfo;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.obtelix.R;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	/**
	 * Length budget in weighted units; the counter shows (num minus weighted length) divided by 2,
	 * so 280 gives 140 at start.
	 */
	public int num = 280;
	public EditText mEditText;
	public ImageView mBtnSend;
	public String mArticleId;
	public TextView zishu_textView;
	public DBHelper db;
	WeiboUserInfor info;
	/**
	 * Read from a boolean resource in onCreate; decides whether an unbound user must bind an
	 * account before commenting.
	 */
	private boolean mCommentNeedBind = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		mArticleId = getIntent().getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Worked example for "ab中": getCharacterNum gives 3 + 1 = 4, so number = 276 and the
			// counter shows 138. Integer division truncates, so number 1 already shows 0 and turns
			// red.
			public void afterTextChanged(Editable s) {
				int number = num
						- getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText("" + number / 2);
				if ((number / 2) <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.black));
				}
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
			}
		});
	}

	public void onClick(View view) {
		final int action = view.getId();
		if (action == R.id.comment_back) {
			finish();
		} else if (action == R.id.send_btn) {
			// A "sina" account is tried first; if its userid is null or the literal text "null",
			// the "qq" account is tried instead.
			info = db.select_one("sina");
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}
			final String content = mEditText.getText().toString();
			// Empty text only shows a toast, and nothing is sent.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT)
						.show();
			}else if (info != null && info.userid != null && !"null".equals(info.userid)) {
				// The network call runs off the UI thread; send hands its result back through
				// mHandler, not by touching views.
				new Thread() {
					@Override
					public void run() {
						send(mArticleId, info.username, content, mHandler);
					}
				}.start();
				Utils.showToast(R.string.setting_account_load);
			} else {
				// With no bound account, the flag chooses between opening the binding screen and
				// posting under a fixed client name.
				if (mCommentNeedBind) {
					Intent intent = new Intent();
					intent.setClass(this, WeiboGuanliActivity.class);
					startActivity(intent);
					Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
				} else {
					new Thread(){
						@Override
						public void run() {
							send(mArticleId, "android客户端", content, mHandler);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * 评论
	 */
	public void send(String item_id, String mname, String mraw_data,
			Handler mHandler) {
		// Posts action "wzpl" with the article id, author name and text. A code of "1" in the JSON
		// reply gives what=1; any other code gives what=2 with the server's msg. Any exception,
		// whether from the network or from parsing, also gives what=2 with an empty obj.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", item_id));
		param.add(new BasicNameValuePair("name", mname));
		param.add(new BasicNameValuePair("content", mraw_data));
		String str = "";
		Message msg = new Message();
		try {
			String json = ClientInfo.getinfo(Urls.main + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				str = jo.getString("msg");
				msg.what = 1;
			} else {
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
		}
		msg.obj = str;
		mHandler.sendMessage(msg);
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and can safely clear the EditText. It
	 * uses only the what value and ignores obj.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			default:
				break;
			}
		}

	};

	// 统计字数
	public static int getCharacterNum(final String content) {
		// Null or empty input counts as 0. Otherwise each char counts once, plus once more when
		// getChineseNum flags it, so flagged chars weigh 2.
		return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}

	// 判断含有汉字的数量
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Narrowing to byte keeps the low 8 bits, and widening back sign-extends. Chars 0–127
			// survive unchanged and are not counted. Chars 128 to 0xFF7F change and are counted.
			// Chars 0xFF80 to 0xFFFF also survive, so they are not counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
