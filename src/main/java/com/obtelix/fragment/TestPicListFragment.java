/*
 * Shows pictures as a list of rows, where each row is one Pictorial holding up to size PicItems.
 * Loads from the database or the network request count*size flat items and group them into rows
 * with PictorialOperate.packing. update() feeds the rows to a ListAdapter and signals the handler
 * about more pages. A tap reaches jump through clickListener; jump flattens the rows back into
 * ShareApplication.draw_items and opens ImageDetailActivity at the tapped picture. Cell sizes are
 * computed once in onfindView from the stored phone width, scaled against 720.
 */
package com.obtelix.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.Pictorial;
import com.ellavel.entity.part;
import com.ellavel.fragment.ListFragment;
import com.obtelix.R;
import com.obtelix.ui.ImageDetailActivity;
import com.utils.Urls;
import com.utils.cache.PerfHelper;
import com.utils.cache.PictorialOperate;

public class TestPicListFragment extends ListFragment<Pictorial>{
	private static final String KEY_CONTENT = "TestPicListFragment:parttype";
	Context context;
	Drawable defaultimage;
	View listhead;
	/**
	 * size is the number of pictures per row; it sets the cell width and multiplies every page
	 * request.
	 */
	private int size = 2;
	LinearLayout.LayoutParams lin_param;
	FrameLayout.LayoutParams fra_param;
	LinearLayout.LayoutParams fra_param_con;
	AbsListView.LayoutParams list_param;
	
	/**
	 * Each clickable area is tagged with its PicItem, so this one listener serves every cell.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jump((PicItem) v.getTag());
		}
	};
	
	public static ListFragment<Pictorial> newInstance(String type){
		TestPicListFragment tf = new TestPicListFragment();
		tf.init(type);
		return tf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers,
			Bundle savedInstanceState) {
		if(parttype == null){
			if(savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)){
				parttype = savedInstanceState.getString(KEY_CONTENT);
			}
		}
		context = inflater.getContext();
		return super.onCreateView(inflater, containers, savedInstanceState);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, parttype);
	}
	@Override
	public void onfindView(View view) {
		getResources();
		int pic_height = PerfHelper.getIntData(PerfHelper.phone_w)*308/720;
		
		// Each cell takes an equal share of the width, so 720/2 = 360 pixels.
		list_param = new AbsListView.LayoutParams(PerfHelper.getIntData(PerfHelper.phone_w)/size	
				, AbsListView.LayoutParams.WRAP_CONTENT);
		// At a width of 720 the frame is 250 pixels wide; at 1080 it is 1080*250/720 = 375.
		int lin_param_w = PerfHelper.getIntData(PerfHelper.phone_w)*250/720;
		int lin_height = PerfHelper.getIntData(PerfHelper.phone_w)*267/720;
		lin_param = new LinearLayout.LayoutParams(lin_param_w,LinearLayout.LayoutParams.WRAP_CONTENT);
		lin_param.setMargins(0,10,0,0);
		
		int fra_param_w = PerfHelper.getIntData(PerfHelper.phone_w)*250/720;
		int fra_height = PerfHelper.getIntData(PerfHelper.phone_w)*182/720;
		// The image and its container are square, using the same width for both sides.
		fra_param = new FrameLayout.LayoutParams(fra_param_w,fra_param_w);
		fra_param.gravity = Gravity.CENTER_HORIZONTAL;
		fra_param_con = new LinearLayout.LayoutParams(fra_param_w,fra_param_w);
		fra_param_con.gravity = Gravity.CENTER_HORIZONTAL;
		setsecond_Canscroll(false);
		// parttype must be non-null by this point, or startsWith throws.
		if(parttype.startsWith("AbsFavoritesActivity")){
			setSecond(false);
		}
		// A page holds 3 rows, which with size 2 means 6 pictures are requested.
		count = 3;
		list_footer.findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
		listview.setDivider(null);
		listview.setDividerHeight(0);
	}
	@Override
	public View addSecondViewItem(part p, int i) {
		TextView v = (TextView)LayoutInflater.from(context).inflate(R.layout.second_text, null);
		v.setText(p.part_name);
		return v;
	}
	@Override
	public void onSecondChange(View current, View oldview, View move) {
		if(current instanceof TextView){
			if(oldview!=null){
				((TextView)oldview).setTextColor(getResources().getColor(R.color.A5D3FA));	
			}
			((TextView)current).setTextColor(getResources().getColor(R.color.F29800));	
		}
	}
	@Override
	public View getListHeadview(Pictorial item) {
		return null;
	}
	@Override
	public void itemClick(Pictorial item, int position) {
	}
	@Override
	public View getListItemview(View itemView, Pictorial allPictorial, int position) {
		// This local count is the number of pictures in this row and shadows the page-size field.
		int count = allPictorial.piclist.size();
		hold h = null;
		if (itemView != null)
			h = (hold) itemView.getTag();
		// A row is rebuilt when it has no holder, a holder of another width, or fewer than size
		// pictures, so a short last row with 1 picture is always built fresh.
		if (h == null || h.vs.length != size || count != size) {
			itemView = new LinearLayout(context);
			h = new hold();
			h.vs = new Viewitem[count];
			for (int i = 0; i < count; i++) {
				Viewitem vi = new Viewitem();
				View item = LayoutInflater.from(context).inflate(  
                          R.layout.listitem_pic, null);
				item.setLayoutParams(list_param);
				item.findViewById(R.id.image_background).setLayoutParams(lin_param);
				item.findViewById(R.id.image_icon_con).setLayoutParams(fra_param_con);
				vi.image = (ImageView) item.findViewById(R.id.image_icon);
				vi.image.setLayoutParams(fra_param);
				vi.text = (TextView) item.findViewById(R.id.image_text);
				h.vs[i] = vi;
				((LinearLayout) itemView).addView(item);
				View view = item.findViewById(R.id.image_icon_dianji);
				view.setTag(allPictorial.piclist.get(i));
				view.setOnClickListener(clickListener);
				vi.click = view;
			}
			itemView.setTag(h);
		}
		// Text, tags and the image are rebound on every call, because reused rows arrive holding
		// older data.
		for (int i = 0; i < count; i++) {
			PicItem p = allPictorial.piclist.get(i);
			Viewitem iv = h.vs[i];
			iv.text.setText(p.title);
			iv.image.setTag(allPictorial.piclist.get(i));
			// a reused row must open the picture it now shows
			iv.click.setTag(p);
			// The image URL is Urls.main followed by the item's icon path.
			ShareApplication.mImageWorker.loadImage(Urls.main + p.icon, iv.image);
		}
		// Only the last row gets 100 pixels of bottom padding, and only when the list has no
		// footer; other rows reset it because they may be recycled.
		if (list_adapter != null && list_adapter.getCount() - 1 == position
				&& listview.getFooterViewsCount() == 0) {
			itemView.setPadding(0, 0, 0, 100);
		} else {
			itemView.setPadding(0, 0, 0, 0);
		}
		return itemView;
	}
	/**
	 * The index is looked up in the flattened list of all loaded pictures; it is -1 if the item is
	 * not found there.
	 */
	public void jump(PicItem p) {
		Intent i = new Intent(context,
				ImageDetailActivity.class);
		i.putExtra("extra_image", 0);
		ShareApplication.draw_items = PictorialOperate.unboxing(list_adapter.datas);
		i.putExtra("current_index", ShareApplication.draw_items.indexOf(p));
		i.putExtra("content", p);
		startActivity(i);
	}
	@Override
	public void update() {
		initfooter();
		loading.setVisibility(View.GONE);
		if (data == null) {
			return;
		} else {
			listview.setTag(oldtype);
			isloading = true;
			if (list_adapter == null) {
				onUpdate();
				// On the first load, a header item in data.obj is flagged and placed at the front
				// of the list.
				if(data.obj!=null){
					((Listitem)data.obj).ishead="true";
					data.list.add(0, (Listitem)data.obj);
				}
				list_adapter = new ListAdapter(data.list,parttype);
				if (hasADshow) {
					if (cad == null)
						cad = new ClientShowAd();
					cad.showAdFIXED(super.context, adType, list_adapter,
							adkeyword);
				}
				listview.setAdapter(list_adapter);
				PerfHelper.getStringData("pull_update_time" + oldtype);
				// Message 2 is sent when fewer than count rows came back or obj1 is "0"; otherwise
				// message 6 is sent.
				if (data.list.size() < count) {
					handler.sendEmptyMessage(2);
				} else {
					if ("0".equals(data.obj1)) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(6);
					}
				}
			} else {
				// On later loads the header is added only for page 0.
				if(page==0&&data.obj!=null){
					((Listitem)data.obj).ishead="true";
					data.list.add(0, (Listitem)data.obj);
				}
				// Later pages are appended to the existing adapter rather than replacing it.
				list_adapter.addDatas(data.list);
				if (data.list.size() < count) {
					handler.sendEmptyMessage(2);
				} else {
					if ("0".equals(data.obj1)) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(6);
					}
				}

			}
		}
	}
	@Override
	public Data getDataFromDB(String oldtype, int page,int count) throws Exception {
		// Requests count*size items and packs them into rows of size, so 6 items become 3 rows; an
		// empty or null list is returned unpacked.
		Data d = DataSource.getPicListDataByDB("listitempic", oldtype, page, count*size, PicItem.class);
		if (d!=null&&d.list != null && d.list.size() > 0) {
			d.list = PictorialOperate.packing(d.list, size);
		}
		return d;
	}
	@Override
	public Data getDataFromNet(String url, String oldtype,int page, int count,
			boolean isfirst, String parttype) throws Exception {
		Data d = DataSource.getPicListByNet(Urls.draw_list, oldtype, page, count*size, isfirst);
		if (d !=null&&d.list != null && d.list.size() > 0) {
			d.list = PictorialOperate.packing(d.list, size);
		}
		return d;
	}
	/**
	 * Holds the views of one picture cell so a reused row can be rebound without lookups.
	 */
	static class Viewitem {
		ImageView image;
		TextView text;
		View click;
	}
	/**
	 * Stored as the row's tag, and its array length tells whether a reused row has the expected
	 * width.
	 */
	static class hold {
		public Viewitem[] vs;
	}
	}
