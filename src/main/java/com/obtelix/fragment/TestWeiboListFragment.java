/*
 * Shows a list of Weibo timeline posts inside the shared ListFragment framework, which calls this
 * class for row views, clicks and data loading. Each row is built once with a cached Viewitem
 * holder and then refilled from a WeiboItemInfor, including an optional retweeted post. All images
 * go through ShareApplication.mImageWorker. Clicking a row opens WeiboInfoActivity with the post.
 * Data comes from the network call, since the database hook supplies nothing, and parttype is
 * saved in the state Bundle and restored in onCreateView.
 */
package com.obtelix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.ui.WeiboInfoActivity;

import java.text.SimpleDateFormat;

public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {
	/**
	 * Bundle key under which parttype is kept across fragment recreation.
	 */
	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";

	/**
	 * The part type is handed to the base init right after construction, before the fragment is
	 * attached.
	 */
	public static ListFragment<WeiboItemInfor> newInstance(String tyle) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(tyle);
		return tf;
	}

	Drawable defaultimage;
	View listhead;
	Context context;
	/**
	 * One formatter shared by every row, used in getListItemview for the creation time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// A saved value is only used when parttype is still null, so a value set through
		// newInstance takes precedence over the Bundle.
		if (parttype == null && savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		// getListItemview and itemClick use this context to inflate rows and build intents, so
		// they rely on onCreateView having run first.
		context = inflater.getContext();
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void findView() {
		super.findView();
	}

	@Override
	public void onfindView(View view) {

		getResources();
		setSecond(false);
		// The list footer's inner view is forced visible each time the views are found.
		list_footer.findViewById(R.id.footer_view).setVisibility(
				View.VISIBLE);
		listview.setDivider(getResources().getDrawable(
				R.drawable.list_line_weibo));
		// Height is in pixels, so the divider drawable is always drawn 3 pixels tall whatever the
		// screen density.
		listview.setDividerHeight(3);
	}

	@Override
	public void itemClick(WeiboItemInfor data, int position) {
		// 微博信息详情
		Intent intent = new Intent(context, WeiboInfoActivity.class);
		Bundle bundle = new Bundle();
		// putSerializable only compiles because WeiboItemInfor is Serializable; the whole post
		// travels in the Intent under "weoboInfo".
		bundle.putSerializable("weoboInfo", data);
		intent.putExtra("sname", "sina");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public View getListHeadview(WeiboItemInfor data) {
		// Returning null means this list shows no header row.
		return null;
	}

	@Override
	public View getListItemview(View itemv, WeiboItemInfor data, int position) {
		Viewitem holder;
		// A fresh row is inflated only when there is no recycled view; its child views are looked
		// up once and cached in the tag, so recycled rows skip every findViewById.
		if (itemv == null) {
			itemv = LayoutInflater.from(context).inflate(
					R.layout.wb_list_items, null);
			holder = new Viewitem();
			holder.create_time = (TextView) itemv
					.findViewById(R.id.wb_create_time);
			holder.nopic = (ImageView) itemv.findViewById(R.id.wb_no_pc);
			holder.user_img = (ImageView) itemv.findViewById(R.id.wb_user_img);
			holder.user_name = (TextView) itemv.findViewById(R.id.wb_user_name);
			holder.text = (TextView) itemv.findViewById(R.id.wb_text);
			holder.text_img = (WeiboImageView) itemv
					.findViewById(R.id.myimageview);
			holder.retweeted = (LinearLayout) itemv
					.findViewById(R.id.wv_retweeted);
			holder.status = (TextView) itemv.findViewById(R.id.wb_status);
			holder.img = (WeiboImageView) itemv.findViewById(R.id.wb_img);
			holder.source = (TextView) itemv.findViewById(R.id.wb_source);
			holder.ccount = (TextView) itemv.findViewById(R.id.wb_pinglun_count);
			holder.rcount = (TextView) itemv.findViewById(R.id.wb_zhuanfa_count);
			holder.zf_username = (TextView) itemv
					.findViewById(R.id.wb_zf_username);
			itemv.setTag(holder);
		} else {
			holder = (Viewitem) itemv.getTag();
		}
		WeiboItemInfor info = data;
		if (info != null) {
			String img = info.getThumbnail_pic();
			// With a thumbnail URL the image is loaded into the view's txt_view and the thumbnail
			// plus middle-size URL go to setImg; an empty or null URL hides the image and the
			// no-picture marker.
			if (!"".equals(img) && img != null) {
				downImg(holder.text_img.txt_view, holder.text_img, img, "thumb_");
				holder.text_img.setImg(img, info.getBmiddle_pic());
				holder.nopic.setVisibility(View.VISIBLE);
			} else {
				holder.text_img.setVisibility(View.GONE);
				holder.nopic.setVisibility(View.GONE);
			}
			// The avatar is loaded on every bind, whether or not the post has a picture.
			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(), holder.user_img);
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;
			holder.user_name.setText(info.getName());
			holder.create_time.setText(sdf.format(info.getCreated_at()));
			holder.text.setText(info.getText());
			// A retweeted post shows its author, text and optional thumbnail in the nested block;
			// without one the block is hidden so a recycled row does not keep old content.
			if (info.getRetweeted() != null) {
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.zf_username.setText(info.getRetweeted().getName());
				holder.status.setText(info.getRetweeted().getText());
				String thumbnail = info.getRetweeted().getThumbnail_pic();
				if (!"".equals(thumbnail) && thumbnail != null) {
					downImg(holder.img.txt_view, holder.img, thumbnail, "thumb_");
					holder.img.setImg(thumbnail, info.getRetweeted()
							.getBmiddle_pic());
					holder.nopic.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				holder.retweeted.setVisibility(View.GONE);
			}
			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
			// fromHtml turns the source markup into styled text, and the string concatenation
			// keeps only its plain characters.
			holder.source.setText("来自" + Html.fromHtml(info.getSource()));

		}
		return itemv;
	}

	/**
	 * A non-empty URL is loaded into image and the WeiboImageView is made visible; an empty or
	 * null URL leaves both untouched.
	 */
	private void downImg(ImageView image, WeiboImageView weiboimg, String url,
			String type) {

		if (!"".equals(url) && url != null) {
			ShareApplication.mImageWorker.loadImage(url, image);
			weiboimg.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Data getDataFromNet(String url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		// url, isfirst and parttype are ignored here. oldtype, page and count are handed to
		// DataSource with the fixed timeline endpoint.
		return DataSource.weilist_FromNet(
				"https://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&uid=",
				oldtype, page, count);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		// No local cache is kept, so null is returned.
		return null;
	}

	/**
	 * Holder for one wb_list_items row, one field per child view, stored as the row's tag.
	 */
	static class Viewitem {
		TextView user_name;
		TextView source;
		TextView create_time;

		ImageView user_img;
		TextView text;
		WeiboImageView text_img;

		LinearLayout retweeted;
		TextView status;

		WeiboImageView img;
		TextView zf_username;

		ImageView nopic;
		TextView ccount;
		TextView rcount;
	}

}
