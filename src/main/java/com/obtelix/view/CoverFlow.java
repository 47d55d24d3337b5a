/*
 * Scales each gallery child around its own centre. The scale comes from the child's distance to
 * the gallery's centre, measured in child widths, interpolated between the adapter's scales for
 * the two nearest whole steps. It applies only when the adapter is an ImageAdapter and the child
 * has a width.
 */
package com.obtelix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import com.obtelix.adapter.ImageAdapter;

/** 期刊封面画廊：中间的封面最大，向两边按 ImageAdapter.getScale 缩小 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		if (!(getAdapter() instanceof ImageAdapter) || child.getWidth() == 0)
			return false;
		ImageAdapter adapter = (ImageAdapter) getAdapter();
		// 与中心相隔几个封面（可为小数），在相邻两个整数步的缩放之间取值
		float dist = Math.abs((child.getLeft() + child.getWidth() / 2f) - (getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f)) / child.getWidth();
		int step = (int) dist;
		float s1 = adapter.getScale(step == 0, step), s2 = adapter.getScale(false, step + 1);
		// For example, at dist 1.25, step is 1 and scale = s(1) + 0.25 × (s(2) - s(1)). The first
		// getScale argument is true only for step 0.
		float scale = s1 + (s2 - s1) * (dist - step);
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix m = t.getMatrix();
		m.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
		return true;
	}
}
