/*
 * Loads one PNG from the local server through ShareApplication.mImageWorker into a new ImageView
 * and checks, via waitFor, that a bitmap drawable is set.
 */
package com.utils.cache;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.utils.Urls;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** mImageWorker 把图片装进ImageView */
@RunWith(RobolectricTestRunner.class)
public class ImageLoadUtilsTest {
	@BeforeClass
	public static void server() {
		stubserver.NewsServer.startForTests();
	}

	@Test
	public void imageWorkerFillsView() throws Exception {
		final ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		// The server draws a 160x120 PNG for any /img/ path ending in .png, so this name needs no
		// data record.
		ShareApplication.mImageWorker.loadImage(Urls.main + "/img/news1002.png", iv);
		waitFor(() -> iv.getDrawable() != null);
		assertTrue(iv.getDrawable() instanceof BitmapDrawable);
	}
}
