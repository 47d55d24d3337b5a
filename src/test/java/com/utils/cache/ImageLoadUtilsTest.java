package com.utils.cache;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.utils.FileUtils;
import com.utils.Urls;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 图片下载到 image/ 并交给handler；mImageWorker 把图片装进ImageView */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilsTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	@Test
	public void downloadPostsTransportAndKeepsFile() throws Exception {
		final DataTransport[] got = new DataTransport[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got[0] = (DataTransport) m.obj;
			}
		};
		ImageLoadUtils.downloadFile("/img/news1001.png", "thumb_", h);
		waitFor(() -> got[0] != null);
		assertEquals("/img/news1001.png", got[0].url);
		assertTrue(got[0].bit instanceof BitmapDrawable);
		assertTrue(new File(FileUtils.sdPath + "image/thumb_" + FileUtils.converPathToName("/img/news1001.png")).length() > 0);
	}

	@Test
	public void imageWorkerFillsView() throws Exception {
		final ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		ShareApplication.mImageWorker.loadImage(Urls.main + "/img/news1002.png", iv);
		waitFor(() -> iv.getDrawable() != null);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
	}
}
