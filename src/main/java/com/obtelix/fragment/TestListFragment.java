/*
 * Shows the article list for one column type, with an optional scrollable bar of sub-columns read
 * from the local database and a header image gallery that advances on a timer. initSecond builds
 * the bar, and each tap ends in startSlipAnimation, whose end listener switches oldtype and either
 * restores a page from listCache or calls initData. initData reads the database and then the
 * network on a worker thread and reports progress through message codes on the inherited handler;
 * update then builds or extends the list adapter. The gallery state (headList, headindx,
 * imageViews, time, timer) is shared by getListHeadview, changeIndex, the timer task and
 * handler2's message 900, and addIndicatorDots must run before changeIndex.
 */
package com.obtelix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.ellavel.view.HomeGallery;
import com.obtelix.R;
import com.obtelix.dao.HQJsonDao;
import com.obtelix.ui.ArticleActivity;
import com.obtelix.ui.ZiDingYiAvtivity;
import com.utils.Urls;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;
import com.utils.cache.ImageWorker;
import com.utils.cache.PerfHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class TestListFragment extends com.ellavel.fragment.ListFragment<Listitem> {
	
	/**
	 * Bundle key under which parttype survives recreation; it is written in onSaveInstanceState
	 * and read back in onCreateView.
	 */
	private static final String KEY_CONTENT = "TestListFragment:parttype";
	
	/**
	 * Items shown in the header gallery, taken from data.obj in update and replaced by the
	 * database header rows when getListHeadview finds any.
	 */
	ArrayList<Listitem> headList = null;//头部滚动图片
	ArrayList<Listitem> dbheadList = null;//头部滚动图片
	TextView Gallery_text_index, Gallery_text_total;
	GalleryAdapter gallery_adapter;
	Drawable defaultimage;
	ColorStateList csl_r, csl_n;//红颜色，蓝颜色
	
	
	DBHelper db = DBHelper.getDBHelper();
	LinearLayout zidingyi_cont = null;
	View zidingyi_logo = null;
	TextView zidingyi_text = null;
	View zidingyi_to = null;
	/**
	 * Holds a view tag in the form part_sa + "_" + index, the same form that initSecond gives each
	 * bar item, so it can be found again with findViewWithTag.
	 */
	String oldtag = "";//上次选中的二级栏目tag
	/**
	 * The part_sa of the last chosen column. It is passed to ZiDingYiAvtivity and used to find
	 * that column again when the bar is rebuilt.
	 */
	String oldtagstring = "";//记录最后一个选择的栏目
	View finstview = null;//主要是为了加载自定义数据使用，删除自定义数据，仍然停留在第一个上边
	
	View oldoldview = null;
	
	/**
	 * UNSPECIFIED measure specs, so measure() reports the natural width of a bar item or of the
	 * whole bar without any parent limit.
	 */
	int init_w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int init_h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	FrameLayout.LayoutParams headparam;
	LinearLayout.LayoutParams itemparam;
	
	/**
	 * Factory that hands the column type to the inherited init before the fragment is shown.
	 */
	public static TestListFragment newInstance(String type) {
		TestListFragment tf = new TestListFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		// A value already given by newInstance wins; the saved bundle is only used when parttype
		// is still null after recreation.
		if (parttype == null) {
			if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}

	@Override
	public void onDestroy() {
		// The head gallery stops advancing with the fragment.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the title colours, turns on long-press deletion in favourites mode, and computes the
	 * gallery and thumbnail sizes before super.onfindView. getListHeadview and getListItemview
	 * rely on these sizes later.
	 */
	@Override
	public void onfindView(View view) {
		
		//得到sp颜色
		Resources resource = getResources();
		csl_r = resource.getColorStateList(R.color.list_item_title_r);
		csl_n = resource.getColorStateList(R.color.list_item_title_n);
		if (parttype.startsWith("AbsFavoritesActivity")) {
			listview.setLongClickable(true);
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					final Listitem li = (Listitem) parent.getItemAtPosition(position);
					new AlertDialog.Builder(context)
					.setMessage("您确认要删除本条记录吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The list position counts header views, so the header count
									// is subtracted to index datas; with one header, position 3
									// removes datas[2].
									list_adapter.datas.remove(position - listview.getHeaderViewsCount());
									list_adapter.notifyDataSetChanged();
									// Also removes the row from the favourites table by nid, so it
									// does not come back when the list is reloaded from the
									// database.
									DBHelper.getDBHelper().delete_fav("listitemfa", "nid=?",new String[]{li.nid});
								}
							})
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									}).show();
					// The long press is consumed, so no item click follows it.
					return true;
				}

			});
			
			// Favourites have no sub-column bar.
			setSecond(false);
		}
		// Keeps the gallery at a 480:220 ratio of the screen width; a width of 720 gives a height
		// of 330.
		int headheight = PerfHelper.getIntData(PerfHelper.phone_w) * 220 /480;
		headparam = new FrameLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w), headheight);
		// Thumbnail size is scaled from a 480x800 baseline; a 720x1280 screen gives 175 x 136
		// after integer division.
		int w = PerfHelper.getIntData(PerfHelper.phone_w) * 117 / 480;
		int h = PerfHelper.getIntData(PerfHelper.phone_h) * 85 / 800;
		itemparam = new LinearLayout.LayoutParams(w, h);
		itemparam.setMargins(0, 5, 10, 0);
		setsecond_Canscroll(true);
		
		super.onfindView(view);
		
		list_footer.findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
		listview.setDivider(null);
		listview.setDividerHeight(0);
		
		zidingyi_cont = (LinearLayout) main_view.findViewById(R.id.zidingyi_cont);
		zidingyi_logo = main_view.findViewById(R.id.zidingyi_logo);
		zidingyi_text = (TextView) main_view.findViewById(R.id.zidingyi_text);
		zidingyi_to = main_view.findViewById(R.id.zidingyi_to);
		// Opens the customisation screen with request code 1 and passes the last chosen column.
		zidingyi_to.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ZiDingYiAvtivity.class);
				intent.putExtra("titel", oldtagstring);
				TestListFragment.this.startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	public View addSecondViewItem(part p, int position) {
		TextView v = (TextView) LayoutInflater.from(context).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}
	
	/**
	 * Rebuilds the sub-column bar for parttype. With no columns in the database it hides the bar
	 * and loads parttype directly. Otherwise it can add a custom column, creates one tagged text
	 * view per column (plus an indicator image when animation is on), and then clicks the
	 * remembered column.
	 */
	@Override
	public void initSecond()
	{
		second_items.removeAllViews();
		move_items.removeAllViews();
		second_canscroll = true;
		FrameLayout.LayoutParams hl = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		seccond_allitem.setLayoutParams(hl);
		second_right.setVisibility(View.VISIBLE);
		List<part> parts = null;
		boolean reset = false;
		
		if (!reset)
		{
			DBHelper db = DBHelper.getDBHelper();
			try
			{
				// Reads up to 100 columns for this type. An exception leaves parts null, which the
				// check below handles like an empty result.
				parts = db.select_col("part_list", part.class, "part_type="+quoteSql(parttype), 0, 100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			//如果数据库不存在栏目，要获取要设计当前项目
			if (parts == null || parts.size() ==0)
			{
				hasSecond = false;
				oldtype = parttype;
				second_layout.setVisibility(View.GONE);
				initData(oldtype);
				return;
			}
		}
		// columns now exist (the menu refresh came after a first start without them): show the bar
		setSecond(true);
		
		// The custom column is added when either saved search slot equals the custom label. Its
		// part_sa is the slot whose value starts with that label, and SEARCHP_1 is used when both
		// do.
		if ("自定义".equals(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_1)) || "自定义".equals(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_2))) {
			part p = new part();
			p.part_name = "自定义";
			if (PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_1).startsWith("自定义") && !PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_2).startsWith("自定义")) {
				p.part_sa = ZiDingYiAvtivity.SEARCHP_1;
			}
			else if(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_2).startsWith("自定义") && !PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_1).startsWith("自定义")){
				p.part_sa = ZiDingYiAvtivity.SEARCHP_2;
			}
			else if(PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_2).startsWith("自定义") && PerfHelper.getStringData(ZiDingYiAvtivity.SEARCHP_1).startsWith("自定义")){
				p.part_sa = ZiDingYiAvtivity.SEARCHP_1;
			}
			parts.add(p);
		}
		
		if (!second_canscroll)
		{
			second_content.setEnabled(false);
		}
			
		// A fresh cache per rebuild, so pages cached for the previous bar are discarded.
		listCache= new HashMap<String,ListFragment.datatrans>();
		int count = parts.size();
		moves = new ImageView[count];
		second_tv = new View[count];
		for (int i = 0; i < count; i ++)
		{
			part p = parts.get(i);
			//输入二级栏目内容
			View tv = addSecondViewItem(p, i);
			second_tv[i] = tv;
			tv.setClickable(true);
			// For part_sa "abc" at index 2 the tag is "abc_2"; startSlipAnimation splits on "_"
			// and uses the first piece as the new oldtype.
			tv.setTag(p.part_sa+"_"+i);
			//得到最后点击的那个view
			if (oldtagstring.equals(p.part_sa)) {
				oldtag = p.part_sa+"_"+i;
			}
			else if(i == count - 1 && !"".equals(oldtag) && second_items.findViewWithTag(oldtag) == null && !first)
			{
				oldtag = p.part_sa+"_"+i;
			}
			// Only on the first build does oldview start as the first column.
			if ( first)
			{
				oldview = tv;
				first = false;
				
			}
			tv.setOnClickListener(dealSecondClieck);
			//添加进list集合内
			second_items.addView(tv);
			//判断是否开启移动动画
			
			
			if ( second_hasAnimation)
			{
				// The text is measured first so that its indicator image below gets exactly the
				// same width.
				tv.measure(init_w, init_h);
				int width = tv.getMeasuredWidth();
				int height = tv.getMeasuredHeight();
				
				moves[i] = (ImageView) addSecondViewMoveItem(i);
				moves[i].setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
				moves[i].setVisibility(View.INVISIBLE);
				move_items.addView(moves[i]);
			}
		}
		if ( second_hasAnimation )
		{
			// The sliding indicator starts under the first column.
			oldmove = moves[0];
		}
		if (second_canscroll)
		{
		// While the bar is dragged, the arrows are hidden at whichever end is reached and shown in
		// between. The touch listener returns false so the bar still scrolls normally.
		final GestureDetector mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						if (second_items.getWidth() == second_content
								.getScrollX() + second_content.getWidth()) {
							second_right.setVisibility(View.INVISIBLE);
						} else if (second_content
								.getScrollX() == 0) {
							second_left.setVisibility(View.INVISIBLE);
						} else {
							second_left.setVisibility(View.VISIBLE);
							second_right.setVisibility(View.VISIBLE);
						}
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
				});
		second_content.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						mGestureDetector.onTouchEvent(arg1);
						return false;
					}
				});
		}
		// The first column is clicked first; the remembered column is clicked below.
		dealSecondClieck.onClick(oldview);
		
		if (finstview == null) {
			finstview = oldview;
		}
		oldoldview = oldview;
		
		if(second_items.findViewWithTag(oldoldview.getId()) == null){
			oldoldview = finstview;
		}
		
		try {
			zidingyi_cont.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// oldtype is emptied just before the click, so at that moment no column's type equals
			// it.
			oldtype = "";
			dealSecondClieck.onClick(second_items.findViewWithTag(oldtag));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A bar narrower than the screen width minus 36 px is not scrollable; on a 720 px screen
		// the limit is 684.
		seccond_allitem.measure(init_w, init_h);
		if (seccond_allitem.getMeasuredWidth() < PerfHelper.getIntData(PerfHelper.phone_w) - 36) {
			setsecond_Canscroll(false);
		}
		
	}
	/**
	 * Recolours the bar text: the previous item gets the normal colour and the chosen one the
	 * highlight colour. Views that are not TextViews are left alone.
	 */
	@Override
	public void onSecondChange(View current,View oldview,View move)
	{
		if (current instanceof TextView)
		{
			if (oldview != null)
			{
				((TextView)oldview).setTextColor(getResources().getColor(R.color.A5D3FA));
			}
			((TextView)current).setTextColor(getResources().getColor(R.color.F29800));
		}
	}
	/**
	 * Reuses the recycled row when there is one and fills in the description, date, title and
	 * thumbnail.
	 */
	@Override
	public View getListItemview(View itemView, Listitem item, int position) {
		if (itemView == null) {
			itemView = LayoutInflater.from(context).inflate(R.layout.listitem,
					null);
		}
		final TextView title = (TextView) itemView.findViewById(R.id.item_title);
		TextView content = (TextView) itemView.findViewById(R.id.item_des);
		String des = item.des ;
		// A missing description or the literal text "null" is shown as empty.
		if (des == null || "null".equals(des)) {
			des = "";
		}
		// For search columns the preference under oldtype holds the search term, and every
		// occurrence is wrapped in an orange font tag before Html.fromHtml. Description "a b a"
		// with term "a" gets two tags.
		if (oldtype.startsWith("searchp")) {
			String p = PerfHelper.getStringData(oldtype);
			des = des.replace(p, "<font color='#F29800'>"+p+"</font>");
		}
		content.setText(Html.fromHtml(des));
		TextView date = ((TextView) itemView.findViewById(R.id.list_date));
		if(item.u_date != null &&!"".equals(item.u_date)&&!"null".equals(item.u_date)){
			date.setText(item.u_date);
		}else {
			date.setText("");
		}
		title.setText(item.title);
		if (DataSource.count("readitem","nid=" + quoteSql(item.nid)) > 0){
		}
		
		
		String icon = item.icon;
		ImageView iv = (ImageView) itemView.findViewById(R.id.newsHead);
		
		iv.setLayoutParams(itemparam);
		iv.setPadding(1, 1, 1, 1);
		iv.setImageDrawable(defaultimage);
		// A thumbnail is loaded only when the trimmed icon path has more than 10 characters;
		// otherwise the image is hidden. The path is relative to Urls.main.
		if (icon != null && icon.trim().length() > 10) {
			iv.setVisibility(View.VISIBLE);
			ShareApplication.mImageWorker.loadImage(Urls.main + icon, iv);
		} else {
			iv.setVisibility(View.GONE);
		}
		final ImageView item_fenge = (ImageView) itemView.findViewById(R.id.item_fenge);
		// The last data row gets 100 px of bottom padding only while the list has no footer.
		if (list_adapter != null && list_adapter.getCount() - 1 == position && listview.getFooterViewsCount() == 0) {
			
			item_fenge.setPadding(0, 0, 0, 100);
		}
		else
		{
			item_fenge.setPadding(0, 0, 0, 0);
			
		}
		
		return itemView;
			
	}
	ImageView[] imageViews;
	/**
	 * The array is sized to headList, but dots are only created when there are at least two items.
	 * changeIndex uses the same guard, so with one item the empty slots are never touched.
	 */
	public void addIndicatorDots(LinearLayout gallery_content){
		
		imageViews = new ImageView[headList.size()];
		gallery_content.removeAllViews();
		for (int i = 0; i<headList.size() && headList.size()>1; i++) {
			imageViews[i] = new ImageView(context);
			imageViews[i].setPadding(7, 0, 7, 0);
			imageViews[i].setImageResource(R.drawable.list_point_n);
			gallery_content.addView(imageViews[i]);
		}
		
	}
	

	View listhead;
	TextView list_head_view;
	HomeGallery homeGallery = null;
	/**
	 * Prefers header rows stored for the current oldtype over the ones set by update, returns null
	 * when there are none, and inflates the header layout only once. The auto-advance timer starts
	 * only if none is running and the first item's interval is not zero.
	 */
	@Override
	public View getListHeadview(Listitem item) {
		 
		if (listhead == null) {
			listhead = LayoutInflater.from(context).inflate(
					R.layout.headlist_new, null);
			
			
		}
		//从数据库获取head
		dbheadList = getheadFromDB();
		if (dbheadList != null && dbheadList.size() > 0) {
			headList =  dbheadList;
		}
		if (headList == null || headList.size() < 1) {
			return null;
		}
		list_head_view = (TextView) listhead.findViewById(R.id.head_text);
		homeGallery = (HomeGallery) listhead.findViewById(R.id.head_image);
		gallery_adapter = new GalleryAdapter(headList);
		homeGallery.setAdapter(gallery_adapter);
		if (headList.size()>0) {
			LinearLayout Gallery_content = (LinearLayout) listhead.findViewById(R.id.Gallery_content);
			addIndicatorDots(Gallery_content);
        }
		homeGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArticleActivity receives the header items followed by the list items minus index
				// 0, which is the placeholder head row that update inserts.
				List al = new ArrayList<Listitem>();
				al.addAll(headList);
				List list = new ArrayList<Listitem>();
				list.addAll(list_adapter.datas);
				list.remove(0);
				al.addAll(list);
				ShareApplication.items = al;
				Intent i = new Intent();
				i.setClass(context, ArticleActivity.class);
				i.putExtra("item", headList.get(position));
				i.putExtra("title", "新闻");
				context.startActivity(i);
			}
		});
		
		homeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				changeIndex(position);

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		changeIndex(0);
		try {
			// The interval comes from the current item's other field, in seconds. "0" sets 3 and
			// starts no timer, and a value that fails to parse is ignored. With other = "5" the
			// timer is restarted with a 5 s delay.
			time = Integer.parseInt(headList.get(headindx).other);
		        if (time ==0) {
		            time = 3;
		        }else if(timer == null){
		            restartTimer();
		        }
		} catch (Exception e) {
		}
		return listhead;
	}
	Calendar ca = null ;
	Calendar ca1 = null ;
	/**
	 * Sets ca to the current time and ca1 to 20 seconds later.
	 */
	public void chu(){
		ca = Calendar.getInstance();//获取对本时间的引用  
        ca1 = (Calendar)ca.clone();
        ca1.add(Calendar.SECOND, 20);  
	}
	/**
	 * Requires timer to have just been created by restartTimer.
	 */
	public void scheduleTimer(){
		ca.add(Calendar.MILLISECOND, 3000);
        // Each run calls restartTimer, which cancels this timer and makes a new one, so the 3000 ms
        // period never repeats. In effect every slide waits time seconds; with other = "5" the
        // gallery advances after 5 s.
        timer.schedule(new TimerTask(){     //time秒后开始，之后每隔3000毫秒执行一次
            public void run() {  
            	// The TimerTask runs on the timer's own thread, so the slide change is posted to
            	// handler2 to run on the UI thread.
            	handler2.sendEmptyMessage(900);
            	restartTimer();
            }  
        }, time*1000, 3000);
	}
	
	/**
	 * Cancels any running timer before creating a new one, so at most one pending slide task
	 * exists.
	 */
	void restartTimer(){
        chu();
        if (timer != null) {
        	timer.cancel();//将原任务从队列中移除了..  
            timer = null;  
		}
        timer = new Timer();//新建一个任务队列对象.  
        scheduleTimer();
	}
	Timer timer = null;
	int time = 3;
	int headindx = 0;
	/**
	 * addIndicatorDots must run first so that imageViews matches headList.
	 */
	public void changeIndex(int index){
		// index must lie within headList. The dot at index gets the highlighted image and all
		// others the normal one.
		headindx = index;
		list_head_view.setText(headList.get(index)
				.title);
		for (int i = 0; i<headList.size() && headList.size()>1; i++) {
            imageViews[i].setImageResource(R.drawable.list_point_n);//正常
            if (i == index) {
                imageViews[i].setImageResource(R.drawable.list_point_h);//高
            }
		}
	}
	
	/**
	 * Adapter for the header gallery. It has its own ImageFetcher with an "images" disk cache, so
	 * it may only be built while getActivity() returns the attached activity.
	 */
	public class GalleryAdapter extends BaseAdapter {
		public static final String IMAGE_CACHE_DIR = "images";		
		boolean hashead;
		View head = null;
		public  List<Listitem> datas;
		int	content;
		ImageWorker mImageWorker;
		public GalleryAdapter(List datas) {
			this.datas = datas;
			// Records the size at construction only; addDatas does not change it.
			content = datas.size();
			//初始化图片加载器
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(IMAGE_CACHE_DIR);
			int mImageThumbSize = getResources().getDimensionPixelSize( R.dimen.image_home_size);
			mImageWorker = new ImageFetcher(getActivity(), mImageThumbSize);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(getActivity(), cacheParams));
			
		}
		
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			
			Listitem li = datas.get(position);
			

			if( v == null)
			 {
				 v = LayoutInflater.from(context).inflate( R.layout.listitem_gallery_item, null);
			 }

			String icon = li.icon;
			ImageView img = (ImageView) v.findViewById(R.id.imageView);
			
			
			// Each gallery image uses the header size computed in onfindView.
			img.setLayoutParams(headparam);
			
			if(icon != null && icon.trim().length() > 1)
			{
				mImageWorker.loadImage(Urls.main + icon, img );
			}
			
			return v;
		}
		public void setHead(View v,boolean hashead)
		{
			this.head = v;
			this.hashead = hashead;
		}
		/**
		 * Appends the new items and sorts the whole list by ascending c_id before refreshing.
		 */
		public void addDatas(List list) {
			if (datas != null) {
				datas.addAll(list);
			}
			Collections.sort(datas, new Comparator<Items>(){   
	            public int compare(Items object1, Items object2) {   
	            	             
	            	if (object1 != null && object2 != null) {
	            		if (object1.c_id < object2.c_id) {
							return -1;
						}
					}
	 
	            	return 1;
	            }   
	        });
			notifyDataSetChanged();
		}
		public void deletedatas() {
			if (datas != null) {
				datas.clear();
			}
			notifyDataSetChanged();
		}
		
	}
	
	
	
	/**
	 * Hands the whole list to the article screen through ShareApplication.items. The index
	 * excludes header views, so it matches datas.
	 */
	public void itemClick(Listitem item, int position) {
		ShareApplication.items = list_adapter.datas;
		
		Intent i = new Intent();
		if (item != null) {
			i.putExtra("current_index", position - listview.getHeaderViewsCount());
			i.setClass(context, ArticleActivity.class);
			i.putExtra("item", item);
			context.startActivity(i);
		}
	}
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		if (param != null) { 
			param.getJsonInfo(null);
		}
		// Search columns build their URL from the search_url resource formatted with Urls.main,
		// then add the stored search term and "&s=". All other columns load through HQJsonDao.
		if(oldtype.startsWith("search")){
			String searchUrl = getResources().getString(R.string.search_url,Urls.main);
			return DataSource.list_Fromnet(searchUrl+ PerfHelper.getStringData(oldtype)+"&s=", oldtype, page, count, isfirst, parttype);
		}else {
			return HQJsonDao.list_Fromnet(Url, oldtype, page, count, isfirst, parttype);
		}
	}
	/**
	 * Returns up to 5 header rows and one page of articles for the column. The result is null when
	 * there are no articles, even if header rows exist.
	 */
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		ArrayList<Listitem> head = db.select("listitemhead",Listitem.class, "cid=" + quoteSql(oldtype),0,5);
		ArrayList<Listitem> al = db.select("listitemarticle", Listitem.class, "cid=" + quoteSql(oldtype),page,count);
		if (al.size() != 0) {
			Data data = new Data();
			data.list = al;
			data.obj = head;
			return data;
		}
		return null;
	} 
	/**
	 * Returns null both when the column has no stored header rows and when the query throws.
	 */
	public ArrayList<Listitem> getheadFromDB() {
		DBHelper db = DBHelper.getDBHelper();
		try {
			ArrayList<Listitem> al = db.select("listitemhead",Listitem.class, "cid=" + quoteSql(oldtype),0,5);
			if (al.size() != 0) {				
				return al;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Wraps the value in single quotes and doubles each quote inside it: O'Neil becomes 'O''Neil',
	 * and a null value becomes 'null'.
	 */
	private static String quoteSql(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	/**
	 * On the first load it builds the adapter, putting a placeholder row with ishead "true" at
	 * index 0 when header items came back. Later loads add one only for page 0. Fewer rows than
	 * count sends message 2, otherwise message 6.
	 */
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		if (data != null) {
			listview.setTag(oldtype);
			isloading = true;
			if (list_adapter == null) {
				int size = data.list.size();
				if( data.obj != null && ((ArrayList<Listitem>)data.obj).size() > 0 )
				{
					headList = ((ArrayList<Listitem>)data.obj);
					Listitem li = new Listitem();
					li.ishead = "true";
					data.list.add(0, li);
				}
				list_adapter = new ListAdapter(data.list, parttype);
				// When ads are enabled, a fixed ad is attached to the new adapter before it is set
				// on the list.
				if (hasADshow) {
					if(cad==null) {
						cad = new ClientShowAd();
					}
					cad.showAdFIXED(context, adType, list_adapter, adkeyword);
				}
				listview.setAdapter(list_adapter);
				String t = PerfHelper.getStringData("pull_update_time"+oldtype);
				if (size < count) {
					handler.sendEmptyMessage(2);
				}
				else {
					handler.sendEmptyMessage(6);
				}
			} else {
				int size = data.list.size();
				if( page == 0 &&data.obj != null && ((ArrayList<Listitem>)data.obj).size() > 0)
				{
					headList = ((ArrayList<Listitem>)data.obj);
					Listitem li = new Listitem();
					li.ishead = "true";
					data.list.add(0, li);
				}
				list_adapter.addDatas(data.list);
				if (size < count) {
					handler.sendEmptyMessage(2);
				}
				else {
					handler.sendEmptyMessage(6);
				}
			}
		}
	}
	
	/**
	 * Slides and stretches the old indicator from its centre to the centre of the new one over 200
	 * ms. Only when the animation ends is the new column made current.
	 */
	public void startSlipAnimation(final View view,final View move)
	{
		Animation translateAnimation = new TranslateAnimation(
			0,
			move.getLeft() + move.getWidth() / 2
			- (oldmove.getLeft() + oldmove.getWidth() / 2), 
			0, 0);

		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(false);
		translateAnimation.setFillBefore(false);
		
		translateAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation) {
				
			}

			public void onAnimationRepeat(Animation animation) {
				
			}

			public void onAnimationEnd(Animation animation)
			{
				onSecondChange(view, oldview, move);
				
				updataCurView(move);
				oldview = view;
				// The column type is the tag text before the first "_".
				oldtype = view.getTag().toString().split("_")[0];
				oldtagstring = oldtype;
				
				String name = ((TextView)view).getText().toString();
				// A custom column whose stored value still starts with the custom label has not
				// been set up, so a prompt replaces the list.
				if (oldtype.startsWith("searchp") && PerfHelper.getStringData(oldtype).startsWith("自定义")) {
					loading.setVisibility(View.GONE);
					zidingyi_cont.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);
					zidingyi_logo.setVisibility(View.GONE);
					zidingyi_to.setVisibility(View.VISIBLE);
					zidingyi_text.setText("您还没有定制您的自定义栏目，\n请点击“自定义”，定制您喜欢的新闻栏目。");
				}
				else {
					zidingyi_cont.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					listview.setTag(oldtype);
					// A cached column restores its rows, page and footer state without a network
					// request; any other column is loaded with initData.
					datatrans dr = listCache.get(oldtype);
					if (dr != null) {
						if (list_adapter == null) {
							list_adapter = new ListAdapter(dr.listdata,parttype);
							listview.setAdapter(list_adapter);
						}
						else
						{
							list_adapter.datas = dr.listdata;
						}
						page = dr.page;
						if (cad != null && cad.fixed_isclick) {
							list_adapter.remove();
						}
						// A cached footer value of 0 means no further pages, so the load-more
						// footer is removed.
						if(dr.footer == 0)
						{
							listview.removeFooterView(list_footer);
						}
						else
						{
							if (listview.getFooterViewsCount() == 0) {
								listview.addFooterView(list_footer);
							}
						}
						
						list_adapter.notifyDataSetChanged();
						loading.setVisibility(View.GONE);
						listview.setSelection(0);
					}
					else
					{
						initData(oldtype);
					}
				}
			}
		});

		// Stretch factor is the new text width over the old one; widths 120 and 80 give 1.5.
		float x_scale = (move.getWidth() + 0.0f) / (oldview.getWidth() + 0.0f);
		Animation scaleAnimation = new ScaleAnimation(1f, x_scale, 1f, 1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(200);
		
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(scaleAnimation);			
		as.addAnimation(translateAnimation);
		oldmove.startAnimation(as);
		
		second_items.invalidate();
	}
	
	/**
	 * Shows the spinner, makes type current, resets paging and loads page 0 on a new thread.
	 */
	public void initData(String type) {
		loading.setVisibility(View.VISIBLE);
		oldtype = type;
		page = 0;

		Thread thread = new Thread() {
			private String old;

			public void run() {
				old = oldtype;
				try {
					// Stored rows are shown first with message 1 while the network request runs.
					data = getDataFromDB(oldtype, 0, count);
					if (data != null && data.list != null && data.list.size() > 0) {
						clearAdapter();
						handler.sendEmptyMessage(1);
					} else {
						// In favourites mode with nothing stored, the shown list is emptied.
						if(parttype.startsWith("AbsFavoritesActivity")) {
							handler.post(new Runnable() {
								public void run() {
									if (list_adapter != null) {
										clearAdapter();
										list_adapter.notifyDataSetChanged();
									}
								}
							});
						}
					}
					Data d = getDataFromNet(Urls.list_url, oldtype, 0, count,	true, parttype);
					// old is read when the thread starts; if the user switched tabs while the
					// request was running, the network result is dropped instead of replacing the
					// newer tab's data.
					if (!oldtype.equals(old)) {
						return;
					}
					data = d;
					if (data != null) {
						if (data.list != null && data.list.size() > 0) {
							// Message 3 clears the adapter on the UI thread, so update builds a new
							// one from the fresh data instead of appending to it. A cached page not
							// shown yet is dropped, as data already holds the fresh one.
							handler.removeMessages(1);
							handler.sendEmptyMessage(3);
						} else {
							// A network answer with no rows sends message 0.
							handler.sendEmptyMessage(0);
						}
					}
					onDataLoadComplete(data);
				} catch (Exception e) {
					onDataError(e);
					e.printStackTrace();
					// A JSON error also posts message 0 to handler2, which shows the "no data"
					// notice for search columns. Other errors send message 4.
					if (e instanceof JSONException)
					{
						handler2.sendEmptyMessage(0);
						handler.sendEmptyMessage(10004);
						
					}
					else
					{
						handler.sendEmptyMessage(4);
					}
				}
			}
		};
		thread.start();
	}
	/**
	 * Acts only while the list is scrolled to the top. A slide tick that arrives at another time
	 * is dropped, but the timer has already been restarted, so the next tick still comes.
	 */
	public Handler handler2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (listview.getFirstVisiblePosition() == 0) {
				switch (msg.what) {
				case 0:
					if (oldtype.startsWith("search")) {
						loading.setVisibility(View.GONE);
						zidingyi_cont.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						
						zidingyi_text.setText("抱歉，服务器暂时没有您需要的数据");
						zidingyi_logo.setVisibility(View.VISIBLE);
						zidingyi_to.setVisibility(View.GONE);
					}
					break;
				case 900:
					{
						if (headList != null) {
							// Wraps around: with 3 items, index 2 goes back to 0.
							if (headindx == headList.size() - 1) {
								headindx = 0;
							} else {
								headindx++;
							}
							if (headindx >= 0 && headindx<headList.size() && homeGallery != null) {
								try {
									homeGallery.setSelection(headindx);
							        // Reads the next interval from the newly shown item; values
							        // below 1 second fall back to 3.
							        time = Integer.parseInt(headList.get(headindx).other);
							        if (time*1000 <1000) {
							            time = 3;
							            
							        }
								} catch (Exception e) {

								}
								
							}
						}
					}
					break;
				default:
					break;
				}

			}
		}
	};
}
