/*
 * Feedback screen. The email field is prefilled from the stored user email, and the send button
 * rejects blank content. Otherwise it saves the email, shows a sending toast and hands email and
 * text to ClientInfo.senduser_feedback, whose reply arrives at the handler. A message with what 1
 * closes the screen with a success toast; any other value shows a failure toast and keeps the text
 * so the user can send again.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/**
 * 用户反馈：邮箱和内容发往服务器，内容不能为空
 */
public class FeedBack extends Activity {
	EditText email, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_feedback);
		email = (EditText) findViewById(R.id.feedback_email);
		content = (EditText) findViewById(R.id.feedback_content);
		email.setText(PerfHelper.getStringData(ShareApplication.USER_EMAIL));
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				// The content is trimmed first, so text made only of spaces counts as empty.
				if ("".equals(text)) {
					Utils.showToast(R.string.data_not_null);
				} else {
					String mail = email.getText().toString().trim();
					// The email is stored even when blank, so the next visit prefills whatever was
					// last sent.
					PerfHelper.setInfo(ShareApplication.USER_EMAIL, mail);
					Utils.showToast(R.string.setting_account_load);
					ClientInfo.senduser_feedback(mail, text, handler);
				}
			}
		});
	}

	/**
	 * The handler is created with the activity on the UI thread, so replies are handled there and
	 * may show toasts and finish.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Utils.showToast(R.string.feedback_success);
				finish();
			} else {
				Utils.showToast(R.string.send_failure);
			}
		}
	};
}
