/*
 * Follows the launch path in order. It builds the launcher activity named by the package's launch
 * intent and completes its splash video when a completion listener is set. After waiting for that
 * activity to finish, it creates the service and the activity it started. Once the content
 * fragment is a ListFragment with items, it draws the decor view into an ARGB_8888 bitmap and
 * saves it as a PNG.
 */
package com.obtelix;

import static com.obtelix.ui.InitActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.huanqiu.push.PushService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stub server with the data file in property stub.data, then Robolectric
 * as the host runs the app from its launcher, plays the part of the device (the splash video ends, started services and activities are
 * created) and writes what the main screen shows to target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * The unchecked casts apply to classes loaded by name from intents.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		stubserver.NewsServer.startForTests();
		Application app = RuntimeEnvironment.getApplication();
		// The first activity is read from the manifest's launcher entry rather than named here.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity init = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		VideoView video = init.findViewById(R.id.video);
		// Both checks let a launch activity without a video or a listener go on.
		if (video != null && shadowOf(video).getOnCompletionListener() != null)
			shadowOf(video).getOnCompletionListener().onCompletion(null);// 开机视频放完
		waitFor(() -> init.isFinishing());
		// Robolectric only records started services, so the test creates the first one itself;
		// having none is fine.
		Intent service = shadowOf(init).getNextStartedService();
		if (service != null)
			Robolectric.buildService((Class<android.app.Service>) Class.forName(service.getComponent().getClassName()),
					service).create();
		// Not null-checked: the launch activity must have started an activity.
		Intent next = shadowOf(init).getNextStartedActivity();
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()),
				next).setup().get();
		System.out.println("started: " + main.getClass().getName() + (service == null ? "" : ", " + PushService.class.getSimpleName()));
		// Ready once the content fragment is a ListFragment whose adapter has at least one item.
		waitFor(() -> {
			Object f = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager()
					.findFragmentById(R.id.content);
			return f instanceof ListFragment && ((ListFragment<?>) f).list_adapter != null
					&& ((ListFragment<?>) f).list_adapter.getCount() > 0;
		});
		// A fixed wait for image downloads on the pool, then an idle so that bitmaps posted to the
		// main thread are applied.
		Thread.sleep(1500);// 图片下载
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// Sized from the laid-out decor view; with the xhdpi qualifiers, 360x640 dp is about
		// 720x1280 pixels.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The start.png system property overrides the output path.
		File out = new File(System.getProperty("start.png", "target/start.png"));
		out.getParentFile().mkdirs();
		try (FileOutputStream fo = new FileOutputStream(out)) {
			// PNG is lossless, so the quality argument has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, fo);
		}
		System.out.println("main screen written to " + out.getAbsolutePath());
	}
}
