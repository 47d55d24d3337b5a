/*
 * Binds Weibo items into list rows using one of two layouts, chosen by the type string.
 * "officialwb" and any unrecognized type use the full post layout, while "weirenwu" and "weiboqun"
 * use the compact user layout. Post images come either from the SD cache or from a background
 * download, whose result imageHandler applies to the view tagged with the image URL; avatars go
 * through the shared image worker. Callers grow the list with additems, addTopitems or addDatas,
 * each of which refreshes the list. A single user's profile can be fetched through a blocking HTTP
 * form post, and the JSON reply is mapped into a WeiboItemInfor.
 */
package com.obtelix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.DataTransport;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;
import com.obtelix.R;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.MySSLSocketFactory;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WbListAdapter extends BaseAdapter{

	/**
	 * Keeps a row's child views in the row's tag so that recycled rows skip findViewById; each
	 * layout fills only its own subset of these fields.
	 */
	class ViewHolder{
		ImageView user_img;
		TextView user_name;
		WeiboImageView text_img;
		WeiboImageView img;
		TextView text;
		TextView status;
		LinearLayout retweeted;
		TextView create_time;
		TextView source;
		TextView ccount;//评论数
		TextView rcount;//转发数
		TextView zf_username;
		ImageView wb_no_pic;
	}
	
	/**
	 * The same folder that downImg checks through its relative "image/" prefix.
	 */
	public static final String FILEPATH = FileUtils.sdPath+"image/";
	LayoutInflater mInflater;
	public List<WeiboItemInfor> infos;
	private DBHelper db;
	ListView lv;
	public String type;
	
	public WbListAdapter(Context context,List<WeiboItemInfor> list,ListView lv,String type){
		super();
		this.mInflater = LayoutInflater.from(context);
		this.infos = list;
		db =DBHelper.getDBHelper();
		this.lv = lv;
		this.type = type;
	}
	
	public int getCount() {
		return infos!=null?infos.size():0;
	}
	
	/**
	 * Shows a cached image right away if one exists under "image/". Otherwise it downloads on a
	 * new thread and tags mainView with the URL so imageHandler can find it. A null or empty URL does
	 * nothing.
	 */
	private void downImg(final ImageView imageView,final WeiboImageView mainView,final String url,final String type){
		if(!"".equals(url)&&url!=null){
			// The type prefix keeps variants of one URL apart in the cache, so a thumbnail is
			// stored as "thumb_" followed by the name derived from the URL.
			String imagename =type+FileUtils.converPathToName(url);
			if(!FileUtils.isFileExist("image/"+imagename)){
				new Thread(new Runnable() {
					public void run() {
						ImageLoadUtils.downloadFile(url, type, imageHandler);
					}
				}).start();
				mainView.setTag(url);
			}else{
				try {
					mainView.setVisibility(View.VISIBLE);
					imageView.setImageDrawable(FileUtils.getImageSd(imagename));
					imageView.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public Object getItem(int position) {
		return infos!=null?infos.get(position):null;
	}


	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int p, View view, ViewGroup parent) {
		
		// type must be non-null, since equals is called on it directly.
		return type.equals("officialwb")?getOfficialwbView(p, view):(type.equals("weirenwu")?getmicropeopleview(p, view):(type.equals("weiboqun")?getmicropeopleview(p, view):getOfficialwbView(p, view)));
	}
		/**
		 * Fills the full post row: thumbnail, avatar, name, text with any topic tag highlighted,
		 * an optional retweet block and the counts. Where visibility is set in both branches, that
		 * is because recycled rows keep whatever the previous item left.
		 */
		public View getOfficialwbView(int p, View view) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.wb_list_items, null);
				holder = new ViewHolder();
				holder.create_time = (TextView) view.findViewById(R.id.wb_create_time);
				holder.user_img = (ImageView) view.findViewById(R.id.wb_user_img);
				holder.user_name = (TextView) view.findViewById(R.id.wb_user_name);
				holder.text = (TextView) view.findViewById(R.id.wb_text);
				holder.text_img = (WeiboImageView) view.findViewById(R.id.myimageview);
				holder.retweeted = (LinearLayout) view.findViewById(R.id.wv_retweeted);
				holder.status = (TextView) view.findViewById(R.id.wb_status);
				holder.img = (WeiboImageView) view.findViewById(R.id.wb_img);
				holder.source = (TextView) view.findViewById(R.id.wb_source);
				holder.ccount = (TextView) view.findViewById(R.id.wb_pinglun_count);
				holder.rcount = (TextView) view.findViewById(R.id.wb_zhuanfa_count);
				holder.zf_username = (TextView) view.findViewById(R.id.wb_zf_username);
				holder.wb_no_pic=(ImageView) view.findViewById(R.id.wb_no_pc);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			WeiboItemInfor info = infos.get(p);
			if(info!=null){
				String img = info.getThumbnail_pic();
				// When a thumbnail exists, the no-pic indicator is shown alongside it; when none
				// exists, both are hidden.
				if(!"".equals(img)&&img!=null){
					downImg(holder.text_img.txt_view, holder.text_img, img,"thumb_");
					holder.text_img.setImg(img,info.getBmiddle_pic());
					holder.wb_no_pic.setVisibility(View.VISIBLE);
				}else{
					holder.text_img.setVisibility(View.GONE);
					holder.wb_no_pic.setVisibility(View.GONE);
				}
				// Avatar URLs of 10 characters or fewer are skipped, so a recycled view keeps its
				// previous avatar.
				if (info.getProfile_image_url() != null&& info.getProfile_image_url().trim().length() > 10) {
					ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(),holder.user_img);
				} 
				holder.text_img.isThumb = true;
				holder.img.isThumb = true;
				holder.user_name.setText(info.getName());
				
				Date date1 = info.getCreated_at();
				String str = "";
				if(date1!=null){
					str = buildDate(date1);
				}
				String text = info.getText();
				// In topic lists the first "#type#" turns red: with type "abc" and text "x #abc#
				// y", indexOf gives 2 and the end is 2+3+2 = 7, which covers both hash marks.
				if(!type.equals("officialwb")&&text.indexOf("#"+type+"#")!=-1){
				SpannableStringBuilder style=new SpannableStringBuilder(text);
					style.setSpan(new ForegroundColorSpan(Color.RED),text.indexOf("#"+type+"#"),text.indexOf("#"+type+"#")+type.length()+2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.text.setText(style);
				}else{
					holder.text.setText(info.getText());
				}
				// The retweet block shows the original author and text, plus its thumbnail when
				// present, which also turns on wb_no_pic.
				if(info.getRetweeted()!=null){
					holder.retweeted.setVisibility(View.VISIBLE);
					holder.zf_username.setText(info.getRetweeted().getName());
					holder.status.setText(info.getRetweeted().getText());
					String thumbnail = info.getRetweeted().getThumbnail_pic();
					if(!"".equals(thumbnail)&&thumbnail!=null){
						downImg(holder.img.txt_view, holder.img, thumbnail,"thumb_");
						holder.img.setImg(thumbnail,info.getRetweeted().getBmiddle_pic());
						holder.wb_no_pic.setVisibility(View.VISIBLE);
					}else{
						holder.img.setVisibility(View.GONE);
					}
					
				}else{
					holder.retweeted.setVisibility(View.GONE);
				}
				holder.ccount.setText(info.getcCount());
				holder.rcount.setText(info.getrCount());
				// Outside the official feed the source label is fixed, and the time field shows
				// getcCount() instead of the formatted date.
				if(!type.equals("officialwb")){
					holder.source.setText("来自微话题");
					holder.create_time.setText(info.getcCount());
				}else{
					// Html.fromHtml turns the source markup into display text before it is joined
					// to the prefix.
					holder.source.setText("来自"+Html.fromHtml(info.getSource()));
					holder.create_time.setText(str);
				}
			}
			return view;
		}

		/**
		 * Binds name, text and avatar into the micro_people_items layout with the same holder
		 * pattern.
		 */
		public View getmicrotopicview(int p, View view) {
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.micro_people_items, null);
				holder = new ViewHolder();
				holder.user_name = (TextView) view.findViewById(R.id.list_item_title);
				holder.text = (TextView) view.findViewById(R.id.list_item_des);
				holder.user_img = (ImageView) view.findViewById(R.id.list_item_title_image);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			WeiboItemInfor info = infos.get(p);
			holder.user_name.setText(info.getName());
			holder.text.setText(info.getText());
			if (info.getUserImg() != null&& info.getUserImg().trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(info.getUserImg(),holder.user_img);
			} 
			return view;
		}
		/**
		 * Limits the binding reminder to one toast per adapter instance rather than one per row.
		 */
		private int bindToastCount=0;
		public View getmicropeopleview(int p, View view) {
			WeiboItemInfor wif= infos.get(p);
			ViewHolder holder;
			if (view == null) {
				view = mInflater.inflate(R.layout.micro_topic_items, null);
				holder = new ViewHolder();
				holder.user_name = (TextView) view.findViewById(R.id.list_item_title);
				holder.source = (TextView) view.findViewById(R.id.micro_topic_attention_no);
				holder.ccount = (TextView) view.findViewById(R.id.micro_topic_fans_no);
				holder.rcount = (TextView) view.findViewById(R.id.micro_topic_wb_no);
				holder.user_img = (ImageView) view.findViewById(R.id.list_item_title_image);
				holder.text = (TextView) view.findViewById(R.id.list_item_title_url);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// When no sina binding is recorded, user-list rows show the reminder once and still
			// bind normally.
			if(!db.select_wb_bindmark("sina")&&(type.equals("weirenwu")||type.equals("weiboqun"))){
			   if(bindToastCount<1){
			   	  bindToastCount++;
			      Utils.showToast(R.string.weibo_weiyan_bangding);
			   }
			}
			holder.user_name.setText(wif.getName());
			// The second line shows a profile address built from the item's id.
			holder.text.setText("http://weibo.com/u/"+wif.id);
			holder.source.setText(wif.getcCount());
			holder.ccount.setText(wif.getrCount());
			holder.rcount.setText(wif.getCreated_str());
			if (wif.getUserImg() != null&& wif.getUserImg().trim().length() > 10) {
				ShareApplication.mImageWorker.loadImage(wif.getUserImg(),holder.user_img);
			} 
			ImageView item_fenge = (ImageView) view.findViewById(R.id.item_fenge);
			// Only the last row gets 100 px of bottom padding on its divider, and only when the
			// list has no footer; the else branch resets it because recycled rows may still carry
			// that padding.
			if (getCount()-1==p&& lv.getFooterViewsCount() == 0) {
				item_fenge.setPadding(0, 0, 0,100);
			} else {
				item_fenge.setPadding(0, 0, 0, 0);
			}
			
			return view;
		}

		/**
		 * Returns an empty string for a null date, otherwise the date formatted with df.
		 */
		private String buildDate(Date date1) {
			String str = "";
			if(date1!=null){
				str = df.format(date1);
			}
			return str;
		}

		public void remove() {
			WeiboItemInfor li = new WeiboItemInfor();
			infos.remove(li);
			notifyDataSetChanged();
			
		}
		
		
		
		/**
		 * Handles messages on the looper of the thread that created the adapter. msg.obj must be a
		 * DataTransport, and the view tagged with its url must be a WeiboImageView. If that row
		 * has since been rebound to another URL, no view matches and the result is ignored.
		 */
		private Handler imageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				DataTransport dt = (DataTransport)msg.obj;
				
				View v = lv.findViewWithTag(dt.url);
				if(v!=null){
					((WeiboImageView)v).txt_view.setImageDrawable(dt.bit);
					v.setVisibility(View.VISIBLE);
				}
			}
		};
		ViewHolder vh = new ViewHolder();

		/**
		 * Three y letters still print the full year, because SimpleDateFormat truncates the year
		 * only when exactly two are given.
		 */
		SimpleDateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm");

		/**
		 * Appends the items in order and refreshes; infos must be non-null here, unlike in
		 * addDatas.
		 */
		public void additems(List items){
			infos.addAll(items);
			notifyDataSetChanged();
		}
		
		/**
		 * Inserts the new items ahead of the existing ones and keeps their own order: adding [c,d]
		 * to [a,b] gives [c,d,a,b].
		 */
		public void addTopitems(List items) {
			infos.addAll(0, items);
			notifyDataSetChanged();
		}
		/**
		 * Runs the request for the sina account with the app's pid on the calling thread and
		 * returns null on any exception, so callers must handle null.
		 */
		public WeiboItemInfor get_micro_people(String wbid){
			WeiboItemInfor  wbinfo = null;
			try {
				wbinfo = sendVb_userinfo_wy("sina", FinalVariable.pid, wbid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return wbinfo;
		}
		
		/**
		 * Sends a UTF-8 form POST with the current user from "set_user", the service name, pid,
		 * target id and a key from JniUtils, then parses the body as JSON. The returned item
		 * reuses post fields: source holds followers_count, cCount holds friends_count and rCount
		 * holds statuses_count. A missing JSON key makes getString throw, and the exception
		 * propagates to the caller.
		 */
		public static WeiboItemInfor sendVb_userinfo_wy(String sname,String pid,String wbid) throws Exception{
			List<NameValuePair> param=new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("uid",PerfHelper.getStringData("set_user")));
			param.add(new BasicNameValuePair("action","userinfo"));
			param.add(new BasicNameValuePair("sname",sname));
			param.add(new BasicNameValuePair("pid",pid));
			param.add(new BasicNameValuePair("wbid",wbid));
			param.add(new BasicNameValuePair("e",JniUtils.getkey()));
			HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
			HttpPost hp=new HttpPost("https://api.vendor.example/wb/api_v2.php");
			hp.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			HttpResponse response=httpclient.execute(hp);
			String json=EntityUtils.toString(response.getEntity(),"utf-8");
			JSONObject jo=new JSONObject(json);
			Log.i("==》》》获取的用户微博信息:",wbid);
			WeiboItemInfor o=new WeiboItemInfor();
			o.setId(wbid);
			o.setName(jo.getString("screen_name"));
			o.setSource(jo.getString("followers_count"));
			o.setcCount(jo.getString("friends_count"));
			o.setrCount(jo.getString("statuses_count"));
			o.setUserImg(jo.getString("profile_image_url"));
			return o;
		}
		
		/**
		 * When infos is null the add is skipped, but the list is still refreshed.
		 */
		public void addDatas(List list) {
			if(infos!=null){
				infos.addAll(list);
			}
			notifyDataSetChanged();
		}

}
