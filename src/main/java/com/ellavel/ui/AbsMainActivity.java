/*
 * Main tab screen base. onCreate calls the subclass's beginCreate and starts an update check, and
 * onPostCreate then clicks the section named by the "type" extra. A section click is expected to
 * call startSlip, which slides the indicator and defers changePart to a posted runnable. onResume
 * shows a stored update prompt once. The back key needs two presses within two seconds after
 * sethasHome(false).
 */
package com.ellavel.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.setting.Version;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

/**
 * 主界面的基类：底部五个栏目按钮，每个按钮下有一个指示条(m_MoveView)。点击时指示条滑到该栏目，
 * 再由子类的 changePart 把栏目的 fragment 放进 content。
 */
public abstract class AbsMainActivity extends FragmentActivity {
	/** 各栏目的指示条 */
	public ImageView[] m_MoveView;
	/** 当前显示的 fragment */
	public Fragment frag;
	/**
	 * The indicator shown last. It is null until the first startSlip, so the first selection
	 * appears without animation.
	 */
	View oldMove;
	boolean hasHome = true;
	/**
	 * Time of the last back press that was consumed with the exit toast.
	 */
	long backTime;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		beginCreate();
		ClientInfo.check_update(this);
	}

	/** check_update 一天存一次的新版本（非强制）提醒：显示一次，再标记已显示 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences updata = getSharedPreferences("UpdataMessage", MODE_PRIVATE);
		// The flag is stored as a long, and only the value 1 means a prompt is pending.
		if (updata.getLong("ISUPDATA", 0) != 1)
			return;
		// The flag is cleared before the dialog is shown, so the prompt appears once even if the
		// activity resumes again.
		updata.edit().putLong("ISUPDATA", 0).commit();
		Version.askUpdate(this, getSharedPreferences("MessageTip", MODE_PRIVATE).getString("message", ""),
				PerfHelper.getStringData("version_update_url"));
	}

	/** 子类在这里设置栏目按钮的监听，最后调用 super.beginCreate() */
	public void beginCreate() {
		m_MoveView = initMoveView(5);
	}

	/** 由首页(HomeActivity)打开时，选中 "type" 指定的栏目 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int type = getIntent().getIntExtra("type", 0);
		// type holds a view id; 0, or an id not in this layout, leaves the section that
		// beginCreate chose.
		if (type != 0 && findViewById(type) != null)
			findViewById(type).performClick();
	}

	/** 没有首页可返回时，按两次返回键才退出 */
	public void sethasHome(boolean hasHome) {
		this.hasHome = hasHome;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press, or one more than 2000 ms after the last toast, is consumed with a toast;
		// a second press within 2000 ms falls through and closes. For example, presses at 0 s and
		// 1.5 s exit, while presses at 0 s and 3 s only toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && !hasHome && System.currentTimeMillis() - backTime > 2000) {
			backTime = System.currentTimeMillis();
			Utils.showToast(R.string.exit_again);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 指示条滑到点击的栏目下，然后切换栏目内容 */
	public void startSlip(final View current_view, View move) {
		if (oldMove != null && oldMove != move) {
			oldMove.setVisibility(View.INVISIBLE);
			int[] from = new int[2], to = new int[2];
			oldMove.getLocationInWindow(from);
			move.getLocationInWindow(to);
			// The animation starts at the old indicator's x offset from the new one and slides to
			// 0, so the indicator seems to travel from the old section.
			TranslateAnimation ta = new TranslateAnimation(from[0] - to[0], 0, 0, 0);
			ta.setDuration(200);
			move.startAnimation(ta);
		}
		move.setVisibility(View.VISIBLE);
		oldMove = move;
		// 子类 onCreate 里第一次选栏目时其余控件还未取到，所以切换内容排在其后；只切换到最后选的栏目
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				changePart(current_view, getSupportFragmentManager());
			}
		});
	}

	public abstract ImageView[] initMoveView(int sum);

	public abstract void changePart(View current_view, FragmentManager fragmentManager);

	public abstract void dothings(View current_view);
}
