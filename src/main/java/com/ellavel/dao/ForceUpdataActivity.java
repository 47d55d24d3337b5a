package com.ellavel.dao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

/**
 * 强制更新：只能下载新版本或退出
 */
public class ForceUpdataActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.force_updata);
		((TextView) findViewById(R.id.force_message)).setText(getIntent().getStringExtra("message"));
		findViewById(R.id.force_update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PerfHelper.getStringData("version_update_url"))));
			}
		});
		findViewById(R.id.force_exit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishAffinity();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishAffinity();
	}
}
