/*
 * Stores a Version with an update address and opens ForceUpdataActivity with a message extra. It
 * checks that the message is shown and that the update button starts ACTION_VIEW on the stored
 * address. Back must then finish the activity.
 */
package com.ellavel.dao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.huanqiu.push.Version;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 强制更新：显示提示，只能下载保存的新版本地址或退出 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdataActivityTest {
	@Test
	public void forcedUpdateOffersStoredUrlOrExit() {
		Version v = new Version();
		v.update_url = "http://www.newsapp.example/app.apk";
		// Stored before the activity is built, so the click has an address to open.
		VersionDao.AddVersionData(v);
		ForceUpdataActivity a = Robolectric.buildActivity(ForceUpdataActivity.class,
				new Intent().putExtra("message", "请升级到2.0.0")).setup().get();
		assertEquals("请升级到2.0.0", ((TextView) a.findViewById(R.id.force_message)).getText().toString());
		a.findViewById(R.id.force_update).performClick();
		// Robolectric records started activities instead of launching them, so the intent can be
		// inspected.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(v.update_url, i.getDataString());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
