/*
 * Gives the detail screen's images their own inflatable view type; every behaviour comes from
 * WbImageView.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.util.AttributeSet;

import com.obtelix.view.WbImageView;

/** 微博详情中的图片框 */
public class WeiboImageDownView extends WbImageView {
	public WeiboImageDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
