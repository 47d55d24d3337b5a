/*
 * Text-size screen. On open, the radio button matching the stored "set_text" code is checked;
 * picking another button stores its code and closes the screen.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

/**
 * 字号调整：小/中/大存入set_text（s/m/b），文章页按它设字号
 */
public class TextSize extends Activity {
	/**
	 * SIZES and IDS are parallel arrays, so index i pairs a code with its radio button; for
	 * example, index 2 pairs "b" with text_big.
	 */
	static final String[] SIZES = { "s", "m", "b" };
	static final int[] IDS = { R.id.text_small, R.id.text_middle, R.id.text_big };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_textsize);
		RadioGroup g = (RadioGroup) findViewById(R.id.text_group);
		String now = PerfHelper.getStringData("set_text");
		// This runs before the listener is set, so checking here neither saves nor closes. An
		// empty or unknown value leaves no button checked.
		for (int i = 0; i < SIZES.length; i++)
			if (SIZES[i].equals(now))
				g.check(IDS[i]);
		g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < IDS.length; i++)
					if (IDS[i] == checkedId)
						PerfHelper.setInfo("set_text", SIZES[i]);
				// The screen closes on every change, even one whose id matched none of IDS.
				finish();
			}
		});
		findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
