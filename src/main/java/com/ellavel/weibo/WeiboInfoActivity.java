/*
 * Shows a post at the top and pages its comments beneath it. onCreate reads sname and calls the
 * subclass's init, which must bind the view fields, set weiboinfo and create commentListAdapter
 * over list, and only then starts the first load. loadComments fetches a page on a worker thread.
 * handler appends the page on the main thread, advances page and updates or removes the footer.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博详情：头部显示微博，列表显示它的评论（底部“更多”翻页）。子类的 init() 找到各个视图并建适配器。
 */
public abstract class WeiboInfoActivity extends Activity {
	public View list_footer, footer_info, header, wb_no_pc;
	public ProgressBar footer_pb;
	public TextView footer_text, wb_time, user_name, wb_text, wb_status, zf_username, source, zhuanfa_count,
			pinglun_count;
	public WeiboItemInfor weiboinfo;
	public String time, pc_path, sname;
	public SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public ListView listview;
	public ImageView user_img;
	public WeiboImageDownView imageView, r_imgview;
	public LinearLayout retweet;
	public AbsWeiboCommentListAdapter commentListAdapter;
	public List<WeiboContent> list = new ArrayList<WeiboContent>();
	/**
	 * page is the next page to request, starting at 1. count is both the page size sent and the
	 * size that marks a full page.
	 */
	int page = 1, count = 15;
	/**
	 * Set in loadComments and cleared in handler, both on the main thread, so repeated taps on the
	 * footer start no second request.
	 */
	boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_info);
		sname = getIntent().getStringExtra("sname");
		wb_no_pc = findViewById(R.id.wb_no_pc);
		init();
		loadComments();
	}

	public abstract void init();

	public abstract void btn_click(View v);

	/** 用 weiboinfo 填头部，并接上“更多评论” */
	public void onFindView() {
		user_name.setText(weiboinfo.getName());
		ShareApplication.mImageWorker.loadImage(weiboinfo.getProfile_image_url(), user_img);
		wb_text.setText(weiboinfo.getText());
		setImg(imageView, weiboinfo);
		WeiboItemInfor r = weiboinfo.getRetweeted();
		retweet.setVisibility(r == null ? View.GONE : View.VISIBLE);
		if (r != null) {
			zf_username.setText(r.getName());
			wb_status.setText(r.getText());
			setImg(r_imgview, r);
		}
		source.setText("来自" + Html.fromHtml(weiboinfo.getSource() == null ? "" : weiboinfo.getSource()));
		zhuanfa_count.setText(weiboinfo.getrCount());
		pinglun_count.setText(weiboinfo.getcCount());
		footer_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadComments();
			}
		});
		listview.addFooterView(list_footer);
	}

	void setImg(WeiboImageDownView v, WeiboItemInfor info) {
		String thumb = info.getThumbnail_pic();
		// A post without a thumbnail hides its image box. Otherwise both the thumbnail URL and the
		// bmiddle URL go to setImg.
		if (thumb == null || "".equals(thumb)) {
			v.setVisibility(View.GONE);
		} else {
			v.setImg(thumb, info.getBmiddle_pic());
		}
	}

	void loadComments() {
		if (loading)
			return;
		loading = true;
		footer_pb.setVisibility(View.VISIBLE);
		footer_text.setText(R.string.loading);
		new Thread() {
			public void run() {
				Message m = handler.obtainMessage(1);
				try {
					m.obj = WeiboDao.getComments(weiboinfo.getId(), page, count);
				} catch (Exception e) {
					e.printStackTrace();
					// what 4 marks a failure. On success, what stays 1 and obj holds the parsed
					// page.
					m.what = 4;
				}
				m.sendToTarget();
			}
		}.start();
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loading = false;
			footer_pb.setVisibility(View.GONE);
			if (msg.what == 4) {
				footer_text.setText(R.string.network_error);
				return;
			}
			List<WeiboContent> l = (List<WeiboContent>) msg.obj;
			list.addAll(l);
			commentListAdapter.notifyDataSetChanged();
			// page advances only on a non-empty reply, so tapping the footer after an empty page
			// asks for the same page again.
			if (!l.isEmpty())
				page++;
			// An empty list is checked first, so a first page with no comments shows the
			// no-comments text and keeps the footer.
			if (list.isEmpty()) {
				footer_text.setText(R.string.no_data_comments);
			} else if (l.size() < count) {
				listview.removeFooterView(list_footer);
			} else {
				footer_text.setText(R.string.wb_more);
			}
		}
	};
}
