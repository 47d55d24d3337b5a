/*
 * Main screen with five bottom tabs, main_part1 to main_part5. onClick resets the previously
 * selected tab's icon to its normal image, remembers the new tab in m_Oldclick and calls startSlip
 * with that tab's move view. changePart sets the highlighted icon on m_Oldclick and swaps the
 * content fragment, reusing one found under a tag made from the tab's view id. SettingActivity is
 * opened for a result, and onActivityResult reloads part 1 or rebuilds part 5 when the settings
 * changed. Ten seconds after creation a background thread checks for category updates.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.ellavel.fragment.ListFragment;
import com.ellavel.ui.AbsMainActivity;
import com.obtelix.R;
import com.obtelix.dao.HQJsonDao;
import com.obtelix.fragment.CoverflowFragment;
import com.obtelix.fragment.EarthFragment;
import com.obtelix.fragment.HomeFragment;
import com.obtelix.fragment.NewWeiboFragment;
import com.obtelix.fragment.TestListFragment;
import com.obtelix.fragment.TestPicListFragment;
import com.utils.cache.PerfHelper;

/** 显示app的主界面 **/
public class MainActivity extends AbsMainActivity implements OnClickListener {

	private Fragment mFragment = new Fragment();
	TestListFragment m_list_frag_1;
	CoverflowFragment m_list_frag_2;
	ListFragment m_list_frag_3;
	NewWeiboFragment m_list_frag_4;
	Fragment m_list_frag_5;
	ListFragment m_list_frag_6;
	ListFragment m_list_frag_7;
	View shuaxin_b = null;
	ImageView m_Oldclick;
	/**
	 * Snapshot of the "earth_open" preference, compared after the settings screen returns to
	 * notice that the 3D mode was switched.
	 */
	boolean isearth_open = PerfHelper.getBooleanData("earth_open");
	Fragment findresult = null;

	public void setting(View v) {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		// Request code 1; onActivityResult does not check the request or result code.
		startActivityForResult(intent, 1);
	}

	@Override
	public void beginCreate() {
		sethasHome(false);
		this.findViewById(R.id.main_part1).setOnClickListener(this);
		this.findViewById(R.id.main_part2).setOnClickListener(this);
		this.findViewById(R.id.main_part3).setOnClickListener(this);
		this.findViewById(R.id.main_part4).setOnClickListener(this);
		this.findViewById(R.id.main_part5).setOnClickListener(this);
		// The five tab listeners are registered before the base class setup runs.
		super.beginCreate();
	}

	@Override
	public ImageView[] initMoveView(int sum) {
		// Only indices 0 to 4 are filled, so sum must be at least 5; with a larger sum the extra
		// entries stay null. onClick picks entries in the same order, part1 at index 0 through
		// part5 at index 4.
		ImageView[] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		m_MoveView[2] = (ImageView) findViewById(R.id.main_part3_move);
		m_MoveView[3] = (ImageView) findViewById(R.id.main_part4_move);
		m_MoveView[4] = (ImageView) findViewById(R.id.main_part5_move);
		return m_MoveView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Selects the first tab at start; m_Oldclick is still null, so no icon is reset.
		onClick(this.findViewById(R.id.main_part1));
		shuaxin_b = findViewById(R.id.shuaxin_b);
		shuaxin_b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh button only acts on part 2, the one tab for which changePart makes
				// it visible.
				if (m_list_frag_2 != null)
					m_list_frag_2.initData();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// init() runs on this thread after a 10 second delay, so its network calls
					// stay off the UI thread.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				init();
			}
		}).start();
	}

	@Override
	public void onClick(View current_view) {
		if (m_Oldclick != null) {
			// Tapping the tab that is already selected does nothing.
			if (m_Oldclick.getId() == current_view.getId()) {
				return;
			} else {
				if (m_Oldclick.getId() == R.id.main_part1) {
					m_Oldclick.setImageResource(R.drawable.main_part_1_n);
				} else if (m_Oldclick.getId() == R.id.main_part2) {
					m_Oldclick.setImageResource(R.drawable.main_part_2_n);
				} else if (m_Oldclick.getId() == R.id.main_part3) {
					m_Oldclick.setImageResource(R.drawable.main_part_3_n);
				} else if (m_Oldclick.getId() == R.id.main_part4) {
					m_Oldclick.setImageResource(R.drawable.main_part_4_n);
				} else if (m_Oldclick.getId() == R.id.main_part5) {
					m_Oldclick.setImageResource(R.drawable.main_part_5_n);
				}
			}
		}
		// changePart paints the highlighted icon on m_Oldclick, so it has to hold the new tab by
		// then.
		m_Oldclick = (ImageView) current_view;
		if (current_view.getId() == R.id.main_part1) {
			startSlip(current_view, m_MoveView[0]);
		} else if (current_view.getId() == R.id.main_part2) {
			startSlip(current_view, m_MoveView[1]);
		} else if (current_view.getId() == R.id.main_part3) {
			startSlip(current_view, m_MoveView[2]);
		} else if (current_view.getId() == R.id.main_part4) {
			startSlip(current_view, m_MoveView[3]);
		} else if (current_view.getId() == R.id.main_part5) {
			startSlip(current_view, m_MoveView[4]);
		}
	}

	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Hidden on every switch and shown again only in the part 2 branch.
		shuaxin_b.setVisibility(View.GONE);
		if (current_view.getId() == R.id.main_part1) {
			m_Oldclick.setImageResource(R.drawable.main_part1_h);
			// Tags are the tab's view id as a string, e.g. an id of 2131 gives "2131". A fragment
			// the manager still holds under that tag, as after a recreation, takes the place of
			// the cached field.
			findresult = fragmentManager.findFragmentByTag(R.id.main_part1 + "");
			if (findresult != null)
				m_list_frag_1 = (TestListFragment) findresult;
			if (m_list_frag_1 == null)
				m_list_frag_1 = TestListFragment.newInstance("221");
			// Only one tab fragment is attached at a time: the current one is removed in the same
			// transaction that adds the new one.
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_1;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part1 + "");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part2) {// 时政
			m_Oldclick.setImageResource(R.drawable.main_part2_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part2 + "");
			if (findresult != null)
				m_list_frag_2 = (CoverflowFragment) findresult;
			shuaxin_b.setVisibility(View.VISIBLE);
			if (m_list_frag_2 == null)
				m_list_frag_2 = CoverflowFragment.getFragment("shizheng");
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_2;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part2 + "");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part3) {
			m_Oldclick.setImageResource(R.drawable.main_part3_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part3 + "");
			if (findresult != null)
				m_list_frag_3 = (TestPicListFragment) findresult;
			if (m_list_frag_3 == null)
				m_list_frag_3 = TestPicListFragment.newInstance("227");
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_3;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part3 + "");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part4) {
			m_Oldclick.setImageResource(R.drawable.main_part4_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part4 + "");
			// Unlike the other tabs, part 4 builds a new NewWeiboFragment on every visit, and the
			// fragment found by tag is not used.
			mFragment = new NewWeiboFragment();
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = mFragment;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part4 + "");
			fragmentTransaction.commit();
		} else if (current_view.getId() == R.id.main_part5) {
			m_Oldclick.setImageResource(R.drawable.main_part5_h);
			fragmentTransaction = fragmentManager.beginTransaction();
			findresult = fragmentManager.findFragmentByTag(R.id.main_part5 + "");
			if (findresult != null)
				m_list_frag_5 = findresult;
			// SDK_INT above 14 means API level 15 or higher. When both the preference and the
			// version allow 3D, an existing HomeFragment is replaced by an EarthFragment;
			// otherwise an EarthFragment is replaced by a HomeFragment. Toggling the setting
			// therefore switches the type on the next visit.
			if (PerfHelper.getBooleanData("earth_open") && Build.VERSION.SDK_INT > 14) {
				if (m_list_frag_5 == null || m_list_frag_5 instanceof HomeFragment) {
					m_list_frag_5 = EarthFragment.newInstance("main");
					((ListFragment) m_list_frag_5).setLayoutResource(R.layout.earth);
				}
			} else {
				if (m_list_frag_5 == null || m_list_frag_5 instanceof EarthFragment) {
					m_list_frag_5 = HomeFragment.newInstance_2();
				}
			}
			if (frag != null)
				fragmentTransaction.remove(frag);
			frag = m_list_frag_5;
			fragmentTransaction.add(R.id.content, frag, R.id.main_part5 + "");
			fragmentTransaction.commit();
		}
	}

	@Override
	public void dothings(View current_view) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ZiDingYiAvtivity.isGaibian) {
			m_list_frag_1.initSecond();
			// Clearing the flag right after initSecond gives one reload for each time the flag is
			// raised.
			ZiDingYiAvtivity.isGaibian = false;
		}
		// Goes on only when part 5 is the selected tab and "earth_open" differs from the snapshot.
		// For example, turning 3D on in settings while on part 5 passes, while the same change
		// made on part 1 returns here, and part 5 picks up the new type on its next visit.
		if (!(m_Oldclick.getId() == R.id.main_part5 && isearth_open != PerfHelper.getBooleanData("earth_open")))
			return;
		isearth_open = PerfHelper.getBooleanData("earth_open");
		// Cleared so that onClick does not return early for the already selected part 5, which
		// lets changePart swap the fragment type.
		m_Oldclick = null;
		onClick(findViewById(R.id.main_part5));
	}

	private void init() {
		try {
			if ("".equals(PerfHelper.getStringData("lastupdate"))) {// 如果没有记住
																	// 用户的更新记录
																	// 则给更新记录给初值
																	// 让系统进分类表进行对比
																	// 更新
				PerfHelper.setInfo("lastupdate", "0000000000");
			}
			String url;
			url = HQJsonDao.getPartsUrl(getString(R.string.part_update));
			// class.txt is fetched only when getPartsUrl returns non-null. Any exception is
			// printed and the update is skipped until the activity is created again.
			if (url != null) {
				HQJsonDao.getParts(getString(R.string.part_update_url) + "class.txt");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
