/*
 * Renders settings rows from a table of Object arrays, one array per row, and routes taps on them.
 * Column 0 holds a logo resource id, where values under 10 hide the logo and 3 marks a switch row.
 * Column 1 is the title, column 2 decides whether the value label shows ("0" hides it) and column
 * 3 whether the arrow shows ("1"). Column 4 holds a preference key for switch rows or the Activity
 * class to open, and column 5 the background resource. Rows 1 and 2 take their titles from saved
 * preferences and open their activity with an extra; other non-switch rows defer to the parent's
 * addListener.
 */
package com.obtelix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obtelix.R;
import com.obtelix.ui.ZiDingYiAvtivity;
import com.utils.cache.PerfHelper;

public class SetListAdapter extends com.ellavel.setting.SetListAdapter {

    public SetListAdapter(Activity ac, Object[][] datas, ListView lv) {
        super(ac, datas, lv);
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final Object[] li = datas[position];
        // Each call inflates a fresh row, so no view state carries over from another position.
        v = LayoutInflater.from(ac).inflate(R.layout.set_main_list_item, null);
        View setting_item_cont = v.findViewById(R.id.setting_item_cont);
        // Column 5 must parse as an int; 0 clears the background and, further down, also selects
        // the highlight color and the smaller indent for the title.
        setting_item_cont.setBackgroundResource(Integer.parseInt(li[5]
                .toString()));
        ImageView set_list_item_logo = (ImageView) v
                .findViewById(R.id.set_list_item_logo);
        if (Integer.parseInt(li[0].toString()) < 10) {
            set_list_item_logo.setVisibility(View.GONE);
        } else {
            set_list_item_logo.setImageResource(Integer.parseInt(li[0]
                    .toString()));
        }
        TextView title = (TextView) v.findViewById(R.id.setting_tv_textsize);
        // Rows 1 and 2 show a user-set name stored under SEARCHP_1 or SEARCHP_2 instead of column
        // 1.
        if (position == 1) {
            title.setText(PerfHelper
                    .getStringData(ZiDingYiAvtivity.SEARCHP_1));
        } else if (position == 2) {
            title.setText(PerfHelper
                    .getStringData(ZiDingYiAvtivity.SEARCHP_2));
        } else {
            title.setText(li[1].toString());
        }
        if (Integer.parseInt(li[5].toString()) == 0) {
            title.setPadding(10, 0, 0, 0);
            title.setTextColor(ac.getResources().getColor(R.color.F29800));
        } else {
            title.setPadding(20, 0, 0, 0);
            title.setTextColor(ac.getResources().getColor(R.color.white));
        }
        final TextView textsize = (TextView) v.findViewById(R.id.textsize);
        if ("0".equals(li[2].toString())) {
            textsize.setVisibility(View.GONE);
        } else {
            textsize.setVisibility(View.VISIBLE);
            // The "set_text" preference picks the label: "s", "m" and "b" show small, medium and
            // large, and any other value leaves the layout's default text.
            String string = PerfHelper.getStringData("set_text");
            if ("s".equals(string)) {
                textsize.setText("小");
            } else if ("m".equals(string)) {
                textsize.setText("中");
            } else if ("b".equals(string)) {
                textsize.setText("大");
            }
        }
        ImageView jiantou = (ImageView) v
                .findViewById(R.id.set_list_jiantou);
        // equals is called with the raw object, so column 3 must hold the String "1", not a
        // number, for the arrow to show.
        if ("1".equals(li[3])) {
            jiantou.setVisibility(View.VISIBLE);
        } else {
            jiantou.setVisibility(View.GONE);
        }

        // Switch rows reuse the value label as an on/off image and get no row-level click handler.
        if (3 == Integer.parseInt(li[0].toString())) {
            final String key = li[4].toString();
            // isClose is one field for the whole adapter and holds the row bound last, so a click
            // flips the state stored under its own row's key.
            isClose = PerfHelper.getBooleanData(key);
            if (isClose) {
                textsize.setBackgroundResource(R.drawable.tuisong_on);
            } else {
                textsize.setBackgroundResource(R.drawable.tuisong_off);
            }
            textsize.setText("");
            textsize.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click reads the stored preference rather than isClose, so it toggles the
                    // real saved value even when another switch row was bound after this one.
                    if (PerfHelper.getBooleanData(key)) {
                        PerfHelper.setInfo(key, false);
                        textsize.setBackgroundResource(R.drawable.tuisong_off);
                        isClose = false;
                    } else {
                        PerfHelper.setInfo(key, true);
                        textsize.setBackgroundResource(R.drawable.tuisong_on);
                        isClose = true;
                    }
                }
            });
        } else {
            setting_item_cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addListener(position, v, datas[position]);
                }
            });
        }
        return v;
    }

    /**
     * For rows 1 and 2, column 4 must hold an Activity Class or the cast throws
     * ClassCastException; the "titel" extra lets the opened screen tell the two rows apart.
     */
    public void addListener(final int position, View v, Object[] li) {
        if (position == 1) {
            Intent intent = new Intent(ac, (Class) li[4]);
            intent.putExtra("titel", "searchp1");
            ac.startActivity(intent);
        } else if (position == 2) {
            Intent intent = new Intent(ac, (Class) li[4]);
            intent.putExtra("titel", "searchp2");
            ac.startActivity(intent);
        } else {
            super.addListener(v, li);
        }
    }

}
