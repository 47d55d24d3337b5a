/*
 * Shows Weibo comment rows, each with the commenter's name, the time and the text, using the
 * inflater and list supplied by the parent class.
 */
package com.obtelix.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ellavel.weibo.AbsWeiboCommentListAdapter;
import com.ellavel.weibo.WeiboContent;
import com.obtelix.R;

import java.util.List;

public class WeiboCommentListAdapter extends AbsWeiboCommentListAdapter{

	public WeiboCommentListAdapter(Activity activity,List<WeiboContent> list) {
		super(activity,list);
	}

	class ViewHolder{
		TextView user_name;
		TextView text;
		TextView create_time;
	}

	/**
	 * Reuses the holder stored in a recycled view; a null entry leaves that view showing the
	 * previous comment's text.
	 */
	public View getnoView(int p, View v) {
		ViewHolder holder;
		if (v == null) {
			v = inflater.inflate(R.layout.wb_comment_items, null);
			holder = new ViewHolder();
			holder.user_name = (TextView) v.findViewById(R.id.wb_commenter_name);
			holder.create_time = (TextView) v.findViewById(R.id.wb_comment_time);
			holder.text = (TextView) v.findViewById(R.id.wb_comment);
			v.setTag(holder);
		}else{
			holder = (ViewHolder) v.getTag();
		}
		WeiboContent content = list.get(p);
		if(content!=null){
			holder.user_name.setText(content.getUname());
			holder.create_time.setText(content.getDate());
			holder.text.setText(content.getContent());
		}
		return v;
	}

}
