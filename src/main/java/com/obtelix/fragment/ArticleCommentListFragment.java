/*
 * Lists the comments of one article in a ListFragment, loading every page from the server's
 * commentlist action and never from a local cache. newInstance sets the article id and calls init.
 * The id is saved with the instance state and restored in onCreateView only if it is still null.
 * After each update, the inherited data, which carries the total count in its date field, is
 * passed to an optional OnReflashTotal listener.
 */
package com.obtelix.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleCommentListFragment extends ListFragment<Items> {
	
	private static final String KEY_CONTENT = "ArticleCommentListFragment:mId";
	/**
	 * The article whose comments this instance lists.
	 */
	private String mId; 
	Drawable defaultimage;
	View listhead;

	private OnReflashTotal mOnReflashTotal;
	public void setOnReflashTotal(OnReflashTotal reflash){
		this.mOnReflashTotal = reflash;
	}
	public OnReflashTotal getOnReflashTotal(){
		return this.mOnReflashTotal;
	}
	public static ArticleCommentListFragment newInstance(String type)  {
		ArticleCommentListFragment tf = new ArticleCommentListFragment();
		tf.mId = type;
		tf.init(type);
		return tf;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so the id can be restored after the fragment is recreated and the id is null
		// again.
		outState.putString(KEY_CONTENT, mId);
		super.onSaveInstanceState(outState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup containers, Bundle savedInstanceState) {
		// Restored only when the id is null, so an id already set by newInstance takes
		// precedence.
		if (mId == null
				&& savedInstanceState != null
				&& savedInstanceState
						.containsKey(KEY_CONTENT)) {
			mId = savedInstanceState
					.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	/**
	 * Callback for a screen that shows the comment total; onReflash receives the same Data object
	 * the list was just updated with.
	 */
	public interface OnReflashTotal{
		public void onReflash(Data data);
	}
	@Override
	public void onUpdate(){
		super.onUpdate();
		// Without a listener, updates only refresh the list.
		if(mOnReflashTotal != null){
			mOnReflashTotal.onReflash(data);
		}
	}
	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
		setNotDataCoast(R.string.no_data_comments);
	}
	@Override
	public Data getDataFromNet(String Url, String oldtype, int page,
			int count, boolean isfirst, String parttype) throws Exception {
		// The offset counts items, not pages: page 3 with count 10 requests offset 30.
		return getJsonStringAbreast(getResources().getString(R.string.main_url) + "/api_v2.php?action=commentlist&id=" 
		+ mId + "&offset=" + (page * count) + "&count=" + count);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count)
			throws Exception {
		// No local copy of comments is kept, so this returns null for every page.
		return null;
	}

	/**
	 * Requires both "list" and "totals" in the response and throws if either is missing; each
	 * comment maps name to title, content to des and adddate to other.
	 */
	public static Data getJsonStringAbreast(String url) throws Exception {
		
		
		Data d = new Data();
		String strs = JsonDao.getInfo(url);

		JSONObject list = new JSONObject(strs);

		JSONArray json = list.getJSONArray("list");
		String totals = list.getString("totals");
		ArrayList<Items> al = new ArrayList<Items>();
		int count = json.length();

		for (int i = 0; i < count; i++) {
			JSONObject obj = json.getJSONObject(i);
			Items o = new Items();
			o.title = obj.getString("name");
			o.des = obj.getString("content");
			o.other= obj.getString("adddate");
			al.add(o);
		}
		d.list = al;
		// The totals string from the server is carried in d.date rather than counted from this
		// page's items.
		d.date = totals;
		return d;
	}

	@Override
	public View getListHeadview(Items s) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		// Reuses the recycled row when one is supplied and inflates the comment layout only
		// otherwise.
		if (itemView == null){
			itemView = LayoutInflater.from(main_view.getContext()).inflate(
					R.layout.article_comment_items, null);
		}
		TextView title = (TextView)itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView)itemView.findViewById(R.id.article_comment_des);
		TextView time = (TextView)itemView.findViewById(R.id.article_comment_time);
		String des = item.des;
		// A missing content value and the literal text "null" both show as an empty line.
		if(des == null || "null".equals(des)){
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.other);
		return itemView;
	}

	@Override
	public void itemClick(Items item, int position) {

	}
}
