/*
 * Gallery that turns every fling into one D-pad left or right key step, so a fling moves by one
 * item instead of scrolling by its velocity.
 */
package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/** 一次只翻一页的画廊（头条图、首页） */
public class HomeGallery extends Gallery {

	public HomeGallery(Context context) {
		super(context);
	}

	public HomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 滑动方向决定翻到前一页还是后一页
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true marks the fling as handled, so Gallery's own fling scroll does not run.
		return true;
	}
}
