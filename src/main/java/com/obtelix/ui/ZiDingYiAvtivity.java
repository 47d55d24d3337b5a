/*
 * Edits the label of one custom search slot, whose preference key arrives as the "titel" extra: an
 * empty entry resets the key to the "自定义" placeholder and removes its part_list row, a label of up
 * to five characters is saved and replaces the row, and a longer one is refused. Both saving paths
 * set result 1 and the static isGaibian flag before closing.
 */
package com.obtelix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ellavel.entity.part;
import com.obtelix.R;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.util.List;

public class ZiDingYiAvtivity extends Activity {
	public DBHelper db = DBHelper.getDBHelper();
	/**
	 * Static, so the current slot key, the tag from updataparts and the changed flag outlive this
	 * instance and are shared by all instances.
	 */
	public static String name = null, nameTag = null;
	public static boolean isGaibian = false;
	public static String SEARCHP_1 = "searchp1";
	public static String SEARCHP_2 = "searchp2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.zidingyi_avtivity);
		PerfHelper.getPerferences(this);
		editText = (EditText) findViewById(R.id.EditText);

		name = getIntent().getStringExtra("titel");
		isGaibian = false;
		// The placeholder value is kept out of the box so the user starts from empty.
		if (!PerfHelper.getStringData(name).startsWith("自定义")) {
			editText.setText(PerfHelper.getStringData(name));
		}
		findViewById(R.id.queding).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						if ("".equals(editText.getText().toString())) {
							Deleteparts();
						} else if (editText.getText().toString().length() > 5) {
							Toast.makeText(ZiDingYiAvtivity.this, "请控制在5个字符以内",
									1000).show();
						} else {
							initparts();
						}

					}
				});

	}

	private void Deleteparts() {
		setResult(1, getIntent());
		db.delete_fav("part_list", "part_sa=?", new String[] { name });
		isGaibian = true;
		PerfHelper.setInfo(name, "自定义");
		finish();
	}

	EditText editText = null;

	public void initparts() {

		try {
			PerfHelper.setInfo(name, editText.getText().toString());
			List<part> parts = db.select_col("part_list",
					part.class, "part_type='221'", 0, 100);
			parts.size();
			part p = new part();
			p.part_name = editText.getText().toString();
			// The row index is the key's last digit plus 1024, e.g. "searchp2" gives 1026; a key
			// not ending in a digit throws here, the exception is printed and the screen stays
			// open. The old row for this key is deleted before the insert, so one row per key is
			// kept.
			p.part_index = Integer.parseInt(name.charAt(name.length() - 1) + "") + 1024;
			p.part_sa = name;
			p.part_type = "221";
			p.part_choise = "searchp";
			db.delete_fav("part_list", "part_sa=?", new String[] { name });
			db.insertObject(p, "part_list");
			setResult(1, getIntent());
			isGaibian = true;
			Toast.makeText(ZiDingYiAvtivity.this, "定制成功", 1000).show();
			finish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Chooses which slot to reset: the one whose preference is the placeholder while the other's
	 * is not, or searchp1 after deleting both rows when both are; if neither is, only nameTag is
	 * set. nameTag is name, underscore, row count minus one, e.g. three rows give name_2.
	 */
	private void updataparts() {
		String part_sa = null;
		if (PerfHelper.getStringData(SEARCHP_1).startsWith("自定义")
				&& !PerfHelper.getStringData(SEARCHP_2).startsWith("自定义")) {
			part_sa = SEARCHP_1;
		} else if (PerfHelper.getStringData(SEARCHP_2).startsWith("自定义")
				&& !PerfHelper.getStringData(SEARCHP_1).startsWith("自定义")) {
			part_sa = SEARCHP_2;
		} else if (PerfHelper.getStringData(SEARCHP_2).startsWith("自定义")
				&& PerfHelper.getStringData(SEARCHP_1).startsWith("自定义")) {
			db.delete_fav("part_list", "part_sa=?", new String[] { SEARCHP_1 });
			db.delete_fav("part_list", "part_sa=?", new String[] { SEARCHP_2 });
			part_sa = SEARCHP_1;
		}
		try {
			List<part> parts = db.select_col("part_list",
					part.class, "part_type='221'", 0, 100);
			int index = parts.size();
			if (part_sa != null) {
				try {
					PerfHelper.setInfo(part_sa, "自定义");
					part p = new part();
					p.part_name = "自定义 ";
					p.part_index = Integer.parseInt(name.charAt(name.length() - 1) + "") + 1024;
					p.part_sa = part_sa;
					p.part_choise = "searchp";
					p.part_type = "221";
					db.delete_fav("part_list", "part_sa=?",
							new String[] { part_sa });
					db.insertObject(p, "part_list");
					nameTag = name + "_" + (index - 1);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				nameTag = name + "_" + (index - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeModel(View v) {
		switch (v.getId()) {
		case R.id.content_return:
			finish();
			break;

		// Clears the text without closing; pressing confirm afterwards takes the delete path.
		case R.id.quxiao:
			editText.setText("");
			break;
		}
	}
}
