/*
 * Chooses a cached full-screen ad and shows it inside the activity's mainroot layout, either as an
 * HTML page in a WebView or as an MP4 in a VideoView. The constructor parses the ad list stored
 * under INITAD_DATA and purges expired ads. It then picks the ad that started most recently and
 * builds its view at once on the calling thread. Each ad lives under FileUtils.sdPath plus ADDIR
 * as an id.zip and an unpacked id folder; getInputStream and save download and unpack them. When
 * the ad ends, control passes to the hosting BaseInitActivity.
 */
package com.ellavel.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ellavel.R;
import com.ellavel.ui.BaseInitActivity;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.ZipUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ShowFullAd extends AsyncTask<View, View, FullAdItem> {
	/**
	 * Subdirectory under FileUtils.sdPath that holds each ad as id.zip plus an unpacked id folder.
	 */
	public static String ADDIR = "ad";
	/**
	 * Preference key whose string value JsonAD.parseFullad turns into the candidate ads.
	 */
	public static final String INITAD_DATA = "initad_data";
	public static final String INIT_AD_OLDTIME_SETTING = "init_ad_oldtime_setting";
	/**
	 * Set true once an ad's entry file is found and its view is built; it is cleared only while
	 * the end-of-ad handoff runs.
	 */
	public boolean hasFullAd = false;
	public View view;
	/**
	 * Set true when ClientShowAd.dealClick reports that a tap or link was handled.
	 */
	public boolean isclick = false;
	
	/**
	 * Any exception while parsing, selecting or building the view is caught and dropped, so
	 * construction does not throw; hasFullAd keeps whatever value it had reached.
	 */
	public ShowFullAd(View v) {
		view = v;
		try{
			List<FullAdItem> items = JsonAD.parseFullad(PerfHelper.getStringData(INITAD_DATA));
			if (items == null || items.size() == 0) {
				return;
			}
			
			// Times are compared in whole seconds, so s_time and e_time must be decimal epoch
			// seconds; a non-numeric value ends selection through the catch.
			long currenttime = System.currentTimeMillis() / 1000;
			long tempsub = Long.MAX_VALUE;
			int index = Integer.MAX_VALUE;
			int size = items.size();
			for (int i = 0; i < size; i++) {
				long s = Long.parseLong(items.get(i).s_time);
				long subt = currenttime - s;

				s = Long.parseLong(items.get(i).e_time);

				// expired ads are removed from disk and from the database
				if (currenttime > s) {
					// Folder and zip are deleted only when the id resolves to a direct child of
					// the ad directory; the fulladinfo row is removed either way.
					if (isInAdDir(items.get(i).id)) {
						deleteFiles(FileUtils.sdPath + ADDIR + "/"+items.get(i).id);
						new File(FileUtils.sdPath + ADDIR + "/"+items.get(i).id + ".zip").delete();
					}
					DBHelper.getDBHelper().delete_fav("fulladinfo", "ad_id=?", new String[]{ items.get(i).id });
					
					continue;
				}
				// Ads whose id does not map into the ad directory are never shown.
				if (!isInAdDir(items.get(i).id)) {
					continue;
				}
				// pick the ad that started most recently
				if (subt > 0 && subt < tempsub) {
					// Example: at time 1000, ads starting at 900 and 950 give subt 100 and 50, so
					// the one at 950 wins; an ad starting at or after now (subt <= 0) is never
					// chosen.
					tempsub = subt;
					index = i;
				}
			}
			
			// index stays Integer.MAX_VALUE when no ad qualified, and this check catches that
			// case.
			if (index > size) {
				return;
			}
			FullAdItem result = items.get(index);
			if (result != null) {
				System.out.println(result.type + "    ---" + ("html".equals(result.type)));
				// Types other than html and video are selected, but no view is built for them.
				if ("html".equals(result.type)) {
					initWebView(result);
				} else if("video".equals(result.type)){
					initVideoView(result);
				}
			}
		}catch (Exception e) {
		}
	}

	@Override
	protected FullAdItem doInBackground(View... params) {
		ClientShowAd.initFullAd();
		return null;
	}

	@Override
	protected void onPostExecute(FullAdItem result) {
		super.onPostExecute(result);
		
	}
	
	public void initVideoView(final FullAdItem result) {
		// The view's context must be an Activity with a RelativeLayout mainroot, whose children
		// the ad replaces.
		RelativeLayout rl_container = (RelativeLayout) ((Activity) view.getContext()).findViewById(R.id.mainroot);

		File f1 = new File(FileUtils.sdPath + ADDIR + "/" + result.id + "/index.mp4");
		// A missing index.mp4 restores init_ad_time_set from the saved old setting and deletes the
		// zip, so getInputStream downloads it again later.
		if (!f1.exists()) {
			PerfHelper.setInfo("init_ad_time_set", PerfHelper.getStringData(INIT_AD_OLDTIME_SETTING));

			new File(FileUtils.sdPath + ADDIR + "/" + result.id + ".zip").delete();
			hasFullAd = false;
		} else {
			hasFullAd = true;
			
			final VideoView videoView = new VideoView(view.getContext());
			
			rl_container.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(params);
			
			rl_container.setBackgroundColor(Color.BLACK);
		    	rl_container.addView(videoView);
			videoView.setVideoURI(Uri.parse(FileUtils.sdPath + ADDIR + "/" + result.id + "/index.mp4"));
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					
					// Returning false means the completion listener below is still called after a
					// playback error.
					return false;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Leaves the ad: an empty set_user preference leads to initDataUserInfo,
					// otherwise begin_StartActivity; hasFullAd is false only during that call.
					hasFullAd = false;
					BaseInitActivity bia = (BaseInitActivity) view.getContext();
					if ("".equals(PerfHelper.getStringData("set_user"))) {
						bia.initDataUserInfo();
					} else {
						bia.begin_StartActivity();
					}
					hasFullAd = true;
				}
			});
			videoView.start();
			// Taps are wired up only when the ad has a non-empty target url.
			if(!"".equals(result.url)){
				final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						if(ClientShowAd.dealClick(view.getContext(), result.url)){
							isclick = true;
						}
						return false;
					}
					
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						return false;
					}
					
					@Override
					public void onShowPress(MotionEvent e) {
						
					}
					
					@Override
					public void onLongPress(MotionEvent e) {
					}
					
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}
					
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}
				});
				videoView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						gestureDetector.onTouchEvent(event);
						// Returning true consumes every touch so views beneath never get it, while
						// the detector still sees the whole gesture.
						return true;
					}
				});
			}
			
		}
	}
	
	public void initWebView(final FullAdItem result) {
		System.out.println("sssssppoo66i"); 
		RelativeLayout rl_container = (RelativeLayout) ((Activity) view.getContext()).findViewById(R.id.mainroot);

		File f1 = new File(FileUtils.sdPath + ADDIR + "/" + result.id + "/index.html");
		System.out.println(FileUtils.sdPath + ADDIR + "/" + result.id + "/index.html");
		if (!f1.exists()) {
			// Same recovery as for a missing video: restore the old timing setting and drop the
			// zip.
			PerfHelper.setInfo("init_ad_time_set", PerfHelper.getStringData(INIT_AD_OLDTIME_SETTING));

			new File(FileUtils.sdPath + ADDIR + "/" + result.id + ".zip").delete();
			hasFullAd = false;
		} else {
			hasFullAd = true;
			rl_container.removeAllViews();
			rl_container.setBackgroundColor(Color.BLACK);
			WebView adview = new WebView(view.getContext());
			adview.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
						long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
					// Grants the page 5 MB (5 * 1024 * 1024 bytes) whenever it exceeds its
					// database quota.
					quotaUpdater.updateQuota(5 * 1024 * 1024);
				}
			});
			if (null != adview) {
				ClientShowAd.setWebView(adview);
				adview.setBackgroundColor(Color.TRANSPARENT);
				adview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						if(ClientShowAd.dealClick(view.getContext(), url)){
							isclick = true;
						}
						// Returning true stops the WebView from navigating itself; every link goes
						// to dealClick instead.
						return true;
					}
					public void onPageFinished(final WebView view, String url) {
						// The handoff to the activity waits result.times milliseconds after the
						// page loads, so that value must parse as an int.
						Utils.h.postDelayed(new Runnable() {
							@Override
							public void run() {
								hasFullAd = false;
								BaseInitActivity bia = (BaseInitActivity) view.getContext();
								if ("".equals(PerfHelper.getStringData("set_user"))) {
									bia.initDataUserInfo();
								} else {
									bia.begin_StartActivity();
								}
								hasFullAd = true;
							}
						}, Integer.parseInt(result.times));
					}
				});
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				adview.setLayoutParams(params);
				rl_container.addView(adview);
				
				// Passes the screen size to the page in dp as the h and w query parameters; for
				// example, 1920 by 1080 px at density 3.0 give h=640 and w=360.
				adview.loadUrl("file://" + FileUtils.sdPath + ADDIR + "/" + result.id + "/index.html?&h="
						+ px2dip(adview.getContext(), adview.getContext().getResources().getDisplayMetrics().heightPixels) + "&w="
						+ px2dip(adview.getContext(), adview.getContext().getResources().getDisplayMetrics().widthPixels));
			}
		}
	}

	/**
	 * Converts pixels to dp, rounded to the nearest integer: 1000 px at density 1.5 gives 666.67 +
	 * 0.5 = 667.17, which is cast to 667.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Canonicalises both paths and is true only when id resolves to an entry directly inside the
	 * ad directory, so ids containing separators or .. fail; an IOException also gives false.
	 */
	private static boolean isInAdDir(String id) {
		try {
			File base = new File(FileUtils.sdPath + ADDIR).getCanonicalFile();
			File target = new File(base, String.valueOf(id)).getCanonicalFile();
			return base.equals(target.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads only when the zip is missing or neither index.html nor index.mp4 has been
	 * unpacked, and otherwise returns null. On HTTP 200 the body is saved and unpacked before
	 * returning; any other status also ends with null.
	 */
	public static InputStream getInputStream(String urls, FullAdItem item) throws Exception {
		if (!isInAdDir(item.id)) {
			throw new IOException("Invalid ad id: " + item.id);
		}
		InputStream i = null;
		File dir = new File(FileUtils.sdPath + ADDIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File f2 = new File(dir.getAbsoluteFile() + "/" + item.id + ".zip");
		File f21 = new File(dir.getAbsoluteFile() + "/" + item.id + "/" + "index.html");
		File f22 = new File(dir.getAbsoluteFile() + "/" + item.id + "/" + "index.mp4");
		if (!f2.exists() || (!f21.exists() && !f22.exists())) {
			URL url = new URL(urls);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Only connecting is limited, to 10 seconds; no read timeout is set here.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.connect();
			for (int j = 0; j < 4; j++) {
				int code = conn.getResponseCode();
				if (code == 200) {
					i = conn.getInputStream();
					save(i, item);
					return i;
				}
			}
		} else {
			return i;
		}

		return i;
	}

	/**
	 * Writes the stream to id.zip, overwriting any earlier file, closes both streams, then unzips
	 * into the id folder that initVideoView and initWebView read.
	 */
	public static void save(InputStream inputStream, FullAdItem item) throws Exception {
		if (!isInAdDir(item.id)) {
			throw new IOException("Invalid ad id: " + item.id);
		}
		File dir = new File(FileUtils.sdPath + ADDIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dir.getAbsoluteFile() + "/" + item.id + ".zip");
		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(f);
		int len = 0;
		// Reads up to 512000 bytes per chunk and flushes after each write.
		byte[] data = new byte[512000];
		while ((len = inputStream.read(data)) != -1) {
			fos.write(data, 0, len);
			fos.flush();
		}

		fos.close();
		inputStream.close();
		ZipUtils.UnZipFolder(f.getAbsolutePath(), dir.getAbsoluteFile() + "/" + item.id);
	}

	/**
	 * Deletes each child, recursing into subfolders, before the directory itself, because
	 * File.delete cannot remove a non-empty directory; a missing path does nothing.
	 */
	public static void deleteFiles(String filepath) {
		File dir = new File(filepath);
		if (!dir.exists())
			return;
		else {
			File[] files = dir.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFiles(f.getAbsolutePath());
				} else {
					f.delete();
				}
			}
			dir.delete();
		}
	}
}
