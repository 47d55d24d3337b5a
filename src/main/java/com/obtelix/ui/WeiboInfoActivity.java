/*
 * Fills the base post-detail screen: it builds the list footer and header, reads the post from the
 * intent extras, formats its time, and binds the header views before attaching the comment
 * adapter. The no-picture view is hidden when neither the post nor its retweet has a thumbnail.
 * Button clicks go back, open the comment screen, or open this package's forward screen, and all
 * but back require a network connection.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.weibo.WeiboCommentActivity;
import com.ellavel.weibo.WeiboImageDownView;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.obtelix.adapter.WeiboCommentListAdapter;
import com.utils.Utils;

public class WeiboInfoActivity extends com.ellavel.weibo.WeiboInfoActivity {

	@Override
	public void init() {
		list_footer = LayoutInflater.from(this).inflate(R.layout.footer, null);
		footer_pb = (ProgressBar) list_footer.findViewById(R.id.footer_pb);
		footer_text = (TextView) list_footer.findViewById(R.id.footer_text);
		footer_info = list_footer.findViewById(R.id.info);// footer信息。包含footer_pb和footer_text
		// 获取传递过来的列表数据item
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The post is read under the key "weoboInfo"; without extras weiboinfo keeps its
			// earlier value, and the next line throws if that is null.
			weiboinfo = (WeiboItemInfor) bundle.getSerializable("weoboInfo");
		}
		time = df.format(weiboinfo.getCreated_at());
		wb_time = (TextView) this.findViewById(R.id.wb_time);
		wb_time.setText(time);
		//展示图片地址
		pc_path = weiboinfo.getThumbnail_pic();
		// The view is hidden only when the post has no thumbnail and there is either no retweet or
		// a retweet without a thumbnail.
		if(pc_path==null){
			if(weiboinfo.getRetweeted()==null||weiboinfo.getRetweeted().getThumbnail_pic()==null){
				wb_no_pc.setVisibility(View.GONE);
			}
		}
		listview = (ListView) findViewById(R.id.wb_content_list);
		// 初始化评论頭
		header = LayoutInflater.from(this).inflate(R.layout.wb_list_header,
				null);
		user_img = (ImageView) this.findViewById(R.id.wb_user_img);
		user_name = (TextView) this.findViewById(R.id.wb_user_name);

		wb_text = (TextView) header.findViewById(R.id.wb_text);
		imageView = (WeiboImageDownView) header
				.findViewById(R.id.myimageview);
		retweet = (LinearLayout) header.findViewById(R.id.wv_retweeted);
		wb_status = (TextView) header.findViewById(R.id.wb_status);
		zf_username = (TextView) header.findViewById(R.id.zf_username);
		r_imgview = (WeiboImageDownView) header
				.findViewById(R.id.wb_img);
		source = (TextView) header.findViewById(R.id.wb_source);
		zhuanfa_count = (TextView) header.findViewById(R.id.wb_zhuanfa_count);
		pinglun_count = (TextView) header.findViewById(R.id.wb_pinglun_count);
		// The header is added before setAdapter, which ListView requires on platform versions
		// before 4.4.
		listview.addHeaderView(header);

		commentListAdapter = new WeiboCommentListAdapter(this, list);

		onFindView();
		
		listview.setAdapter(commentListAdapter);
	}

	@Override
	public void btn_click(View v) {
		// Without a connection every button but back only shows a toast.
		if(v.getId()!=R.id.wb_back && !Utils.isNetworkAvailable(this)){
			Utils.showToast(R.string.network_error);
		}else if(v.getId()==R.id.wb_back){
			this.finish();
		}else if(v.getId()==R.id.wb_pinglun){
			Intent intent = new Intent(this,WeiboCommentActivity.class);
			intent.putExtra("sid", weiboinfo.getId());
			intent.putExtra("sname", sname);
			startActivity(intent);
		}else if(v.getId()==R.id.wb_zhuanfa){
			// Passes the author's name as "username", which the forward screen in this package
			// prints in its mark label.
			Intent intent = new Intent(this,WeiboForwardActivity.class);
			intent.putExtra("sid", weiboinfo.getId());
			intent.putExtra("username", weiboinfo.getName());
			intent.putExtra("sname", sname);
			startActivity(intent);
		}
	}
	
}
