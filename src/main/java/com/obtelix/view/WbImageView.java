/*
 * Shows a post's thumbnail image and, when a larger version exists, a point marker plus a click
 * that opens the larger image in a dialog. setImg stores the larger path and loads the thumbnail
 * through getImg. getImg reads a cached file under "image/" when present; otherwise it starts a
 * background download that reports to handler and tags the view with the URL. handler then puts
 * the downloaded drawable into whichever view carries that tag.
 */
package com.obtelix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavel.entity.DataTransport;
import com.obtelix.R;
import com.utils.CustomDialog;
import com.utils.FileUtils;
import com.utils.cache.ImageLoadUtils;

import java.io.IOException;

/**
 * 微博中的图片框
 * 
 */
public class WbImageView extends FrameLayout {
	View view;

	public ImageView txt_view;
	ImageView point;
	public boolean isThumb = true;
	String bmiddle_Bitmmap;
	String middle_path = "";
	View bigImageLayout;
	ImageView bigImage;

	static BitmapFactory.Options options = new BitmapFactory.Options();
	static {
		options.inSampleSize = 4;
	}

	public WbImageView(Context context) {
		this(context, null);
	}

	public WbImageView(final Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		LayoutInflater mInflater = LayoutInflater.from(ctx);
		view = mInflater.inflate(R.layout.wb_imageview, this, true);
		// Inflated with no parent so the layout can be given to a dialog as its content.
		bigImageLayout = LayoutInflater.from(ctx).inflate(R.layout.bigimage_new,
				null);
		bigImage = (ImageView) bigImageLayout.findViewById(R.id.image);
		txt_view = (ImageView) view.findViewById(R.id.wb_myimageview_img);
		point = (ImageView) view.findViewById(R.id.wb_myimageview_point);

		
		txt_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// middle_path is "" whenever setImg got an empty or null larger path, so the click
				// then does nothing.
				if (!"".equals(middle_path)) {
					// A new layout is inflated on each click, so each dialog gets its own image
					// view instead of reusing the one made in the constructor.
					bigImageLayout = LayoutInflater
							.from(ctx)
							.inflate(R.layout.bigimage_new, null);
					bigImageLayout.setEnabled(true);
					CustomDialog.getDialog((Activity) ctx, bigImageLayout,
							R.style.dialoga);
					bigImage = (ImageView) bigImageLayout
							.findViewById(R.id.image);
					bigImage.setEnabled(false);
					getImg(bigImage, middle_path, "bmiddle_");
				}
			}
		});
	}

	/**
	 * 传txt view 样式和图片地址
	 * 
	 * @param imageView
	 * @param url
	 * @param type
	 */
	private void getImg(ImageView imageView, final String url, final String type) {
		// Empty or null URLs leave the view unchanged.
		if ("".equals(url) || url == null)
			return;
		// The type prefix keeps thumbnail and larger copies apart: "thumb_" plus the converted
		// name becomes the path "image/thumb_<name>".
		String name = type + FileUtils.converPathToName(url);
		final String path = "image/" + name;
		if (FileUtils.isFileExist(path)) {
			try {
				imageView.setImageDrawable(FileUtils.getImageSd(name));
				imageView.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ImageLoadUtils.downloadFile(url, type, handler);
				}
			}).start();
			// This tag is the only link from a finished download back to this view.
			imageView.setTag(url);
		}
	}

	// 显示下载完成的图片
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The download is expected to post a DataTransport carrying the URL and the drawable.
			DataTransport dt = (DataTransport) msg.obj;
			// The tag set in getImg is how a finished download finds its target: first the
			// thumbnail view (the frame itself may carry the same tag), then the enlarged image.
			View image = txt_view.findViewWithTag(dt.url);
			if (image == null) {
				image = bigImage.findViewWithTag(dt.url);
			}
			if (image != null) {
				((ImageView) image).setImageDrawable(dt.bit);
				image.setVisibility(View.VISIBLE);
			}
		};
	};

	public void setImg(String Thumbnail, String bmiddle) {
		this.middle_path = bmiddle;
		getImg(txt_view, Thumbnail, "thumb_");
		// A null larger path is normalised to "", which keeps the click check in the constructor
		// valid.
		if (!"".equals(middle_path) && middle_path != null) {
			point.setVisibility(View.VISIBLE);
		}else{
			middle_path = "";
			point.setVisibility(View.GONE);
		}
	}
}
