/*
 * Carries an image URL with its target ImageView and loaded Drawable.
 */
package com.ellavel.entity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DataTransport extends Entity {
	public String url;
	public ImageView image;
	public Drawable bit;
}
