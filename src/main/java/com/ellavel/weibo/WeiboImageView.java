/*
 * Inflatable WbImageView for list rows that adds nothing beyond the XML constructor.
 */
package com.ellavel.weibo;

import android.content.Context;
import android.util.AttributeSet;

import com.obtelix.view.WbImageView;

/** 列表中的微博图片框 */
public class WeiboImageView extends WbImageView {
	public WeiboImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
