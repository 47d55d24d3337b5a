/*
 * Feeds a Gallery with image views sized from the stored screen width, cycling through a list of
 * items so that it looks endless. getView shows an image from the SD card when one is present;
 * otherwise it starts a download that reports back through handler. The handler finds the matching
 * view by its URL tag inside the gallery view passed to the constructor. Items with a missing or
 * short icon string get the shared placeholder bitmap.
 */
package com.obtelix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.utils.cache.ImageLoadUtils;
import com.obtelix.view.MyImageView;
import com.utils.FileUtils;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 图片画廊的适用器
 */
public class ImageAdapter extends BaseAdapter {
    List<Listitem> items;
    private Context mContext;
    /**
     * One map is passed to every MyImageView created in getView, so all of them share it.
     */
    HashMap<String, Bitmap> map;
    int mGalleryItemBackground;
    View lv;
    Gallery.LayoutParams gl;

    public ImageAdapter(Context c, List<Listitem> lis, View gallery) {
        mContext = c;
        items = lis;
        lv = gallery;
        // Multiplying before dividing keeps integer precision: a phone_w of 1080 gives
        // 1080*288/520 = 598 high and 1080*226/520 = 469 wide.
        int h = PerfHelper.getIntData(PerfHelper.phone_w) * 288 / 520;
        int w = PerfHelper.getIntData(PerfHelper.phone_w) * 226 / 520;
        gl = new Gallery.LayoutParams(w, h);
        map = new HashMap<String, Bitmap>();
    }

    /**
     * A fixed large count lets the gallery scroll far in both directions, and the modulo in
     * getItem, getItemId and getView maps each position back into the list; with 4 items, position
     * 9999 shows item 3.
     */
    public int getCount() {
        return 10000;
    }

    public Object getItem(int position) {
        return items.get(position % items.size());
    }

    public long getItemId(int position) {
        return (position % items.size());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Listitem li = items.get(position % items.size());
        ImageView i = new MyImageView(mContext, map);
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        i.setLayoutParams(gl);
        // handler later looks this view up by this same URL string.
        i.setTag("" + li.icon);
        // Icon strings of 10 characters or fewer are treated as absent and get the placeholder.
        if (li.icon != null && !"".equals(li.icon) && li.icon.length() > 10) {
            String imagename = FileUtils.converPathToName(li.icon);
            try {
                Drawable bit = FileUtils.getImageSd(imagename);
                if (bit != null) {
                    BitmapDrawable bd = (BitmapDrawable) bit;
                    i.setImageBitmap(bd.getBitmap());
                } else {
                    ImageLoadUtils.downloadFile(li.icon, handler);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            i.setImageBitmap(ImageLoadUtils.bg);
        }
        return i;
    }

    /**
     * Halves the scale for each step away from the center: offset 0 gives 1, offset ±1 gives 0.5
     * and offset 3 gives 0.125.
     */
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a DataTransport whose url equals a tag set in getView; if that view
            // is no longer in the gallery, findViewWithTag returns null and the image is dropped.
            DataTransport dt = (DataTransport) msg.obj;
            ImageView iv = (ImageView) lv.findViewWithTag(dt.url);
            if (iv != null) {
                BitmapDrawable bd = (BitmapDrawable) dt.bit;
                iv.setImageBitmap(bd.getBitmap());
            }
        }
    };
}
