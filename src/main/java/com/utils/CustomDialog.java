/*
 * Builds, shows and returns a dialog with the given view and theme that closes when the user
 * touches outside it.
 */
package com.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class CustomDialog {
	/** 以view为内容、style为样式显示对话框 */
	public static Dialog getDialog(Activity ac, View view, int style) {
		Dialog d = new Dialog(ac, style);
		d.setContentView(view);
		d.setCanceledOnTouchOutside(true);
		d.show();
		return d;
	}
}
