/*
 * Splash screen: onCreate hides the title and status bar, stores the display size in preferences,
 * starts a location lookup and, on a background thread, registers the user when no "set_user"
 * value is stored. Unless ShowFullAd reports a full-screen ad, it plays the raw "kaiji" video. The
 * end (or failure) of the video and the end of registration each pass through the same isQiDong
 * gate, and whichever comes second posts message 1. The handler then opens MainActivity through
 * begin_StartActivity, while message 4 from a failed registration closes the splash with a network
 * error toast.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ellavel.ad.ShowFullAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.ClientInfo;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.huanqiu.push.PushService;
import com.ellavel.ui.BaseInitActivity;
import com.obtelix.R;
import com.utils.FinalVariable;
import com.utils.GpsUtils;
import com.utils.JniUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.net.URLEncoder;

/** 显示开机动画 */
public class InitActivity extends BaseInitActivity {

	private ViewGroup mContainer;
	Data data = null;
	DBHelper db = DBHelper.getDBHelper();
	VideoView video = null;
	int coun = 0;
	View oldv = null;
	private ImageView imageview;
	ShowFullAd fad;
	Data d;

	/**
	 * Built on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread even when the message comes from the registration thread. Message 4 means
	 * registration failed; any other value, here only 1, means the splash is done.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				InitActivity.this.finish();
				Utils.showToast(R.string.network_error);
			} else {
				if (getIntent().getBooleanExtra("AlarmReceiver", false)) {
					JsonDao.submit();
				}
				// While an ad is showing or after it was clicked, nothing is started from here.
				if (!fad.hasFullAd && !fad.isclick)
					begin_StartActivity();
			}
		};
	};
	/**
	 * Two-event gate: the first of video end and registration end sets it true, and the second
	 * sees true and sends message 1. For a stored user, initData sets it at once, so the end of
	 * the video alone lets the app go on.
	 */
	boolean isQiDong = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		PerfHelper.getPerferences(this);// 读出用户保存的信息
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_ui);
		Display dis = getWindowManager().getDefaultDisplay();
		ShareApplication.dis = dis;
		PerfHelper.setInfo(PerfHelper.phone_w, dis.getWidth());
		PerfHelper.setInfo(PerfHelper.phone_h, dis.getHeight());
		PerfHelper.getPerferences(this);
		GpsUtils.getLocation();// 获取位置信息
		imageview = (ImageView) findViewById(R.id.image);
		mContainer = (ViewGroup) findViewById(R.id.container);
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = 2;// width，hight设为原来的一半
		initData();
		if (fad == null) {
			fad = new ShowFullAd(imageview);
			System.out.println(" -   " + !fad.hasFullAd);
			if (!fad.hasFullAd)
				videoplay();
			fad.execute();
		} else if (fad.isclick) {
			videoplay();
		}
		imageview.setFocusable(true);
	}

	void videoplay() {
		video = (VideoView) findViewById(R.id.video);
		video.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (isQiDong)
					handler.sendEmptyMessage(1);
				isQiDong = true;
			}
		});
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.kaiji));
		// Returning true marks the error as handled, so the player shows no error dialog and the
		// completion listener is not called; this path runs the gate in place of onCompletion.
		video.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				video.setVisibility(View.GONE);
				mContainer.setBackgroundResource(R.drawable.init_bg);
				if (isQiDong)
					handler.sendEmptyMessage(1);
				isQiDong = true;
				return true;
			}
		});
		video.start();
	}

	@Override
	public void begin_StartActivity() {
		// Example: for user "u1" on model "Pixel 5", the string ends in
		// "&platform=a&pid=...&mobile=Pixel+5", because URLEncoder turns spaces into plus signs.
		ShareApplication.mainurl = "&uid=" + PerfHelper.getStringData("set_user") + "&e=" + JniUtils.getkey()
				+ "&platform=a" + "&pid=" + FinalVariable.pid + "&mobile=" + URLEncoder.encode(Build.MODEL);
		Intent intent = new Intent();// 创建Intent对象
		intent.setClass(this, PushService.class);// 启动推送服务
		startService(intent);
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		startActivity(i);
		System.out.println("走起");
		this.finish();
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty "set_user" means no stored registration. Any exception from the
				// registration or from db.initparts() posts message 4 instead of passing the gate.
				if ("".equals(PerfHelper.getStringData("set_user"))) {// 如果用户没有记录用户信息 则注册
					PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_1, "自定义");
					PerfHelper.setInfo(ZiDingYiAvtivity.SEARCHP_2, "自定义");
					try {
						ClientInfo.sendClient_UserInfo(FinalVariable.pid, InitActivity.this);
						db.initparts();
						if (isQiDong)
							handler.sendEmptyMessage(1);
						isQiDong = true;
					} catch (Exception e) {
						handler.sendEmptyMessage(4);
						e.printStackTrace();
					}
				} else {
					isQiDong = true;
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result that comes back to the splash ends it.
		this.finish();
	}
}
