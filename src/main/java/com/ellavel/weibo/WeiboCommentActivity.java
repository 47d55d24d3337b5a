/*
 * Sends a comment on the post named by extras sid and sname through WeiboDao.weibo_comment, which
 * runs on a background thread and answers through handler. The send button stays disabled while a
 * request is in flight and is re-enabled when the result arrives. WeiboForwardActivity overrides
 * findView and send to reuse this screen for reposting.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.Utils;

/**
 * 评论一条微博（extras sid、sname），由绑定的账号发出
 */
public class WeiboCommentActivity extends Activity {
	public EditText edit;
	public TextView title_textView, mark_textView;
	public String sid, sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_send);
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		findView();
	}

	public void findView() {
		edit = (EditText) findViewById(R.id.wb_send_edit);
		title_textView = (TextView) findViewById(R.id.wb_send_title);
		mark_textView = (TextView) findViewById(R.id.wb_forward_mark);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.wb_send_back) {
			finish();
		} else if (v.getId() == R.id.wb_send_btn) {
			String text = edit.getText().toString();
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
			} else if (send(text)) {
				// Disabled only after a request has actually started, so empty text or a missing
				// network leaves the button usable.
				v.setEnabled(false);
				Utils.showToast(R.string.start_send);
			}
		}
	}

	/** 发出，返回 false 表示内容不可发送 */
	public boolean send(String text) {
		if (text.trim().length() == 0) {
			Utils.showToast(R.string.data_not_null);
			return false;
		}
		// Returns at once; the outcome reaches handler later as SEND_OK or SEND_FAIL.
		WeiboDao.weibo_comment(sname, sid, text, handler);
		return true;
	}

	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Re-enabled on every outcome, so the user can retry after a failure; msg.obj then
			// holds the server's msg text or the network error string set in WeiboDao.post.
			findViewById(R.id.wb_send_btn).setEnabled(true);
			if (msg.what == WeiboDao.SEND_OK) {
				Utils.showToast(R.string.send_success);
				finish();
			} else {
				Utils.showToast(getString(R.string.send_failure) + ":" + msg.obj);
			}
		}
	};
}
