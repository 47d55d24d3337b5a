/*
 * Replaces each bitmap it receives with a copy that has a fading reflection underneath. The result
 * is cached in the shared map under String.valueOf(getTag()), so the tag must be set before
 * setImageBitmap. An untagged view uses the key "null", which every untagged view sharing the map
 * also uses.
 */
package com.obtelix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.widget.ImageView;

import java.util.HashMap;

/** 封面图：下方加一段渐隐的倒影，做好的图按 tag(图片地址) 存入共用的 map，同一封面只做一次 */
public class MyImageView extends ImageView {
	HashMap<String, Bitmap> map;

	public MyImageView(Context context, HashMap<String, Bitmap> map) {
		super(context);
		this.map = map;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null) {
			super.setImageBitmap(null);
			return;
		}
		String key = String.valueOf(getTag());
		Bitmap r = map.get(key);
		if (r == null) {
			r = reflect(bm);
			map.put(key, r);
		}
		super.setImageBitmap(r);
	}

	static Bitmap reflect(Bitmap src) {
		// The reflection is a quarter of the height: a 200 px image gets 50 px, so the output is
		// 250 px tall. Below 4 px, rh is 0 and no reflection is drawn.
		int w = src.getWidth(), h = src.getHeight(), rh = h / 4;
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap out = Bitmap.createBitmap(w, h + rh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(out);
		c.drawBitmap(src, 0, 0, null);
		if (rh > 0) {
			c.drawBitmap(Bitmap.createBitmap(src, 0, h - rh, w, rh, flip, false), 0, h, null);
			Paint p = new Paint();
			p.setShader(new LinearGradient(0, h, 0, h + rh, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
			// DST_IN keeps the flipped pixels already drawn and scales their alpha by the
			// gradient, fading from 0x70 down to 0.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			c.drawRect(0, h, w, h + rh, p);
		}
		return out;
	}
}
