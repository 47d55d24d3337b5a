/*
 * The first time this view is attached to a window, it builds a tab strip and a content area.
 * There is one tab view and one indicator view per part from getParts, laid out in two rows. The
 * strip scrolls sideways when canScroll is true and otherwise shares the screen width. Tab clicks
 * go to the subclass's changePart, which is expected to call changeFragment to show the tab's
 * indicator and replace the fragment. The first tab is selected during the build.
 */
package com.ellavel.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ellavel.R;
import com.ellavel.entity.part;

import java.util.List;

/**
 * 头部 + 二级栏目条 + 栏目内容区（Fragment）。栏目条在挂到窗口时按 getParts() 建立，
 * 点栏目交给 changePart，由它调用 changeFragment 换上 initFragment 给出的 Fragment。
 */
public abstract class SecondScrollView extends LinearLayout {

	public View old_item;
	/**
	 * Must be set before attachment, because the width rule is fixed when the strip is built.
	 */
	boolean canScroll = true;
	List<part> parts;
	View[] moves;
	FrameLayout content;

	public SecondScrollView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void setsecond_Canscroll(boolean can) {
		canScroll = can;
	}

	public abstract void setHeaderView(int layout);

	public abstract List<part> getParts();

	public abstract Fragment initFragment(int index, String part_sa);

	public abstract View getItem(int index, part p);

	public abstract View getItem_move(int index, part p);

	public abstract LinearLayout.LayoutParams getInit_Secondlayoutparam(int width, int height);

	/** 点击栏目：改样式，栏目变了就 changeFragment */
	public abstract void changePart(View current);

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Building only once stops a detach and re-attach from adding a second strip.
		if (parts != null) {
			return;
		}
		parts = getParts();
		int n = parts.size();
		// Fixed mode splits the screen width evenly; for example, a 720 px screen with 4 parts
		// gives each tab 180 px.
		int w = canScroll ? LayoutParams.WRAP_CONTENT : getResources().getDisplayMetrics().widthPixels / n;
		LinearLayout tabs = new LinearLayout(getContext());
		tabs.setOrientation(VERTICAL);
		LinearLayout items = new LinearLayout(getContext());
		LinearLayout moveline = new LinearLayout(getContext());
		moves = new View[n];
		for (int i = 0; i < n; i++) {
			View v = getItem(i, parts.get(i));
			v.setLayoutParams(getInit_Secondlayoutparam(w, LayoutParams.WRAP_CONTENT));
			// The tag holds the tab's index, which changeFragment reads back to pick the part and
			// the indicator.
			v.setTag(i);
			v.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changePart(v);
				}
			});
			items.addView(v);
			moves[i] = getItem_move(i, parts.get(i));
			moves[i].setVisibility(INVISIBLE);
			// Indicators use the same width as the tabs, so each one sits under its tab.
			moveline.addView(moves[i], new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT));
		}
		tabs.addView(items);
		tabs.addView(moveline);
		if (canScroll) {
			HorizontalScrollView sv = new HorizontalScrollView(getContext());
			sv.setHorizontalScrollBarEnabled(false);
			sv.addView(tabs);
			addView(sv);
		} else {
			addView(tabs);
		}
		content = new FrameLayout(getContext());
		// changeFragment replaces fragments into this id, which requires the context to be a
		// FragmentActivity.
		content.setId(R.id.second_fragment);
		// Zero height with weight 1 lets the content fill whatever height is left below the strip.
		addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// Selecting the first tab here makes a fragment show straight away.
		changePart(items.getChildAt(0));
	}

	/** 换成 v 所在栏目的 Fragment，并移动下面的指示条 */
	public void changeFragment(View v) {
		int index = (Integer) v.getTag();
		// Every indicator except the chosen one is hidden, so exactly one shows.
		for (int i = 0; i < moves.length; i++) {
			moves[i].setVisibility(i == index ? VISIBLE : INVISIBLE);
		}
		((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
				.replace(R.id.second_fragment, initFragment(index, parts.get(index).part_sa)).commit();
	}
}
