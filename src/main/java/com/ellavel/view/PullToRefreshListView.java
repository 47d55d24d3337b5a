/*
 * List whose touch handling drives a header through four states. A downward drag from the top
 * grows the header by half the finger distance, and past the header height it becomes
 * release-to-refresh. Lifting the finger then calls onRefresh and holds the header open until
 * onRefreshComplete. With no listener, or while refreshing, the header is left alone, and every
 * event still reaches ListView.
 */
package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.utils.cache.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：在顶部下拉超过头部高度后松开，回调 OnRefreshListener.onRefresh，
 * 刷新完成后 onRefreshComplete(key) 记下并显示更新时间（PerfHelper "pull_update_time"+key）。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * DONE means hidden, PULL partly shown, RELEASE past full height, and REFRESHING held open at
	 * full height.
	 */
	static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	OnRefreshListener listener;
	TextView header;
	int headerHeight, bottom, state = DONE;
	/**
	 * The Y position where the pull began; -1 means no pull is being tracked.
	 */
	float startY = -1;
	String time = "";

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setSingleLine(true);
		bottom = (int) (15 * context.getResources().getDisplayMetrics().density);
		header.setText("下拉刷新");
		header.setPadding(0, 0, 0, bottom);
		// Measured with its text and bottom padding so that headerHeight is the header's natural
		// height.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// A top padding of minus that height hides the header.
		header.setPadding(0, -headerHeight, 0, bottom);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		listener = l;
	}

	void setState(int s, int pad) {
		state = s;
		header.setPadding(0, pad, 0, bottom);
		header.setText(s == REFRESHING ? "正在刷新…" : (s == RELEASE ? "松开刷新" : "下拉刷新") + time);
	}

	/** 列表在最上面（头部高度为0，第一行可能是位置1） */
	boolean atTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Starts tracking in the middle of a drag once the list reaches the top during
				// that same gesture.
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				// The distance is halved to give resistance. For example, with headerHeight 60, a
				// 100 px drag gives dy 50 and padding -10 (PULL), and a 140 px drag gives dy 70
				// and padding 10 (RELEASE).
				float dy = (ev.getY() - startY) / 2;
				if (startY >= 0 && dy > 0) {
					// Upward moves, where dy <= 0, leave the header as it is.
					setState(dy > headerHeight ? RELEASE : PULL, (int) dy - headerHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING, 0);
					listener.onRefresh();
				} else if (state == PULL) {
					setState(DONE, -headerHeight);
				}
				break;
			}
		}
		// The event is always passed on, so the list still scrolls while it is being pulled.
		return super.onTouchEvent(ev);
	}

	/** 刷新结束，收起头部；key 区分各列表的更新时间 */
	public void onRefreshComplete(String key) {
		// The time is stored under each key and appended to the header text of this view from then
		// on.
		String now = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		PerfHelper.setInfo("pull_update_time" + key, now);
		time = "  更新于 " + now;
		setState(DONE, -headerHeight);
	}
}
