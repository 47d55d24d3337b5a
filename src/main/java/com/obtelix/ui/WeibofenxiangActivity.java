/*
 * Lets the user share an article to WeChat or, by ticking sina, qq and renren targets, to those
 * weibo services through WeiboDao; it extends a base share screen whose fields (shortID, picurl,
 * title, load, db, handler) it reads. Ticks are kept in boolean flags that xuanZhe sets and marker
 * views show, and SendSuccess clears them one by one until none is left and the screen closes. The
 * WeChat path is asynchronous: a missing short link is fetched first and delivered to wxHandler,
 * then sendToWeixin builds a thumbnail off the main thread and posts it back to wxHandler, which
 * sends an image or webpage request. onResume redraws the bind icons so they reflect a binding
 * made in WeiboBangdingActivity.
 */
package com.obtelix.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellavel.app.ShareApplication;
import com.ellavel.weibo.WeiboBangdingActivity;
import com.ellavel.weibo.WeiboDao;
import com.obtelix.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class WeibofenxiangActivity extends com.ellavel.weibo.WeibofenxiangActivity {
	boolean wx =false;
	/**
	 * Ticked weibo targets for the next send: xuanZhe sets them, fenxiang reads them to pick which
	 * WeiboDao calls run, and SendSuccess clears each one as its success reply arrives.
	 */
	boolean renren =false;
	boolean sina =false;
	boolean qq =false;
	boolean is_wx =false;
	boolean is_renren =false;
	boolean is_sina =false;
	boolean is_qq =false;
	String comment = null;
	String typestring = null;
	
	public IWXAPI api;
	/**
	 * Runs the base setup first, then registers this app with the WeChat SDK so api is ready
	 * before any WeChat tap in xuanZhe; the send button only calls fenxiang when the trimmed text
	 * is non-empty, and hides the keyboard afterwards.
	 */
	public void initData(String index) {
		super.initData(index);
		wb_share_title.setText("分享");
		typestring  = getIntent().getStringExtra("type");
		String  appId = getResources().getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, appId);
		api.registerApp(appId);
		Intent it=getIntent();
		comment =getIntent().getStringExtra("comment");
		commit_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				if (!comment_view.getText().toString().trim().equals("")) {
					load_TextView.setText(getResources().getString(
							R.string.start_send));
					fenxiang();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(comment_view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				} else {
					Utils.showToast("分享内容不能为空");
				}
			}
		});
		// ispic is passed on to the qq and sina share calls; a missing extra falls back to "0".
		ispic = it.getStringExtra("ispic");
		if (ispic == null) {
			ispic = "0";
		}
	}

	/**
	 * Sets each service icon to its _h or _n drawable from the stored bind mark; called from
	 * onResume so a binding finished in the bind screen shows on return.
	 */
	private void init() {
		if (db.select_wb_bindmark("qq")) {

			((ImageView) findViewById(R.id.fenxaing_qq))
					.setImageResource(R.drawable.fenxaing_qq_h);

		} else {
			((ImageView) findViewById(R.id.fenxaing_qq))
					.setImageResource(R.drawable.fenxaing_qq_n);
		}

		if (db.select_wb_bindmark("renren")) {

			((ImageView) findViewById(R.id.fenxaing_renren))
					.setImageResource(R.drawable.fenxaing_renren_h);

		} else {
			((ImageView) findViewById(R.id.fenxaing_renren))
					.setImageResource(R.drawable.fenxaing_renren_n);
		}

		if (db.select_wb_bindmark("sina")) {

			((ImageView) findViewById(R.id.fenxaing_xinlan))
					.setImageResource(R.drawable.fenxaing_xinlan_h);

		} else {
			((ImageView) findViewById(R.id.fenxaing_xinlan))
					.setImageResource(R.drawable.fenxaing_xinlan_n);
		}

	}
	/**
	 * Click handler for the service icons: a tap on a ticked weibo icon unticks it, a tap on an
	 * unticked but bound one ticks it and shows its marker, and an unbound one opens the bind
	 * screen without ticking. WeChat is not a toggle and starts a send at once.
	 */
	public void xuanZhe(View v) {
		switch (v.getId()) {
		case R.id.fenxaing_xinlan:
			if (sina) {
				findViewById(R.id.fenxaing_xinlan_jia).setVisibility(
						View.GONE);
				sina = false;
				break;
			}
			if (db.select_wb_bindmark("sina")) {
				findViewById(R.id.fenxaing_xinlan_jia).setVisibility(
						View.VISIBLE);
				sina = true;
			} else { 
				bangding("sina");
			}
			break;
		case R.id.fenxaing_qq:
			if (qq) {
				findViewById(R.id.fenxaing_qq_jia)
						.setVisibility(View.GONE);
				qq = false;
				break;
			}
			if (db.select_wb_bindmark("qq")) {
				findViewById(R.id.fenxaing_qq_jia).setVisibility(
						View.VISIBLE);
				qq = true;
			} else {
				bangding("qq");
			}
			break;
		case R.id.fenxaing_renren:
			if (renren) {

				findViewById(R.id.fenxaing_renren_jia).setVisibility(
						View.GONE);
				renren = false;
				break;
			}
			if (db.select_wb_bindmark("renren")) {

				findViewById(R.id.fenxaing_renren_jia).setVisibility(
						View.VISIBLE);
				renren = true;
			} else {
				bangding("renren");
			}
			break;
		case R.id.fenxaing_wx:
			if (api.isWXAppInstalled()) {
				load.setVisibility(View.VISIBLE);
				// With no short link yet, the reply comes back to wxHandler as message 10014,
				// which stores it and calls sendToWeixin; otherwise the send starts directly.
				if ("".equals(shortID)) {
					try {
						WeiboDao.weibo_get_shortid(aid, wxHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					sendToWeixin();
				}
			} else {
				Utils.showToast("尚未安装“微信”，无法使用此功能。");
			}
			break;
		}
	} 
	/**
	 * Builds the thumbnail on a worker thread because it may read the network, then hands it to
	 * wxHandler as message 1, whose handler runs on the main thread.
	 */
	public void sendToWeixin(){
		
		new Thread(){
			@Override
			public void run() {
				Bitmap bm = null;
				String url ="";
				if (picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)) {
					// A relative picurl is turned into a URL; an absolute one is used as it is.
					if (!picurl.startsWith("http")) {
						url = Urls.main + picurl;
					} else {
						url = picurl;
					}
				}
				if(!"".equals(url)){
					String imagename = FileUtils.converPathToName(url);
					// A copy already cached in the sd path's image folder, named from the URL, is
					// decoded instead of downloaded.
					if (FileUtils.isFileExist("image/"+imagename)) {
						try {
							bm = BitmapFactory.decodeFile((FileUtils.sdPath+"image/"+imagename));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							Drawable drawable = Drawable.createFromStream(new URL(url).openStream(), "image.png");
							if(drawable!=null){
								bm = ((BitmapDrawable) drawable).getBitmap();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						 bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						 byte[] b = baos.toByteArray();
						 // b.length / 1024 is integer division, so 40000 bytes gives 39. Above 32
						 // each side is divided by the square root of size/32, shrinking the pixel
						 // area by that ratio: 128 gives i = 4, so an 800x600 bitmap becomes
						 // 400x300.
						 double mid = b.length/1024;
						 if (mid>32) {
							 double i = mid/32;
							 bm = zoomImage(bm, bm.getWidth()/Math.sqrt(i), bm.getHeight()/Math.sqrt(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// With no usable picture URL the launcher icon is the thumbnail.
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start() ;
	}
	
	/**
	 * Scales by separate x and y factors through a Matrix passed to createBitmap over the whole
	 * source, so the result is about newWidth by newHeight and the source bitmap is left
	 * unchanged.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
	    // 获取这个图片的宽和高
	    float width = bgimage.getWidth();
	    float height = bgimage.getHeight();
	    // 创建操作图片用的matrix对象
	    Matrix matrix = new Matrix();
	    // 计算宽高缩放率
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // 缩放图片动作
	    matrix.postScale(scaleWidth, scaleHeight);
	    Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
	            (int) height, matrix, true);
	    return bitmap;
	}
	/**
	 * Fits the bitmap in a 100-pixel box keeping its ratio, e.g. 400x200 becomes 100x50 and
	 * 200x400 becomes 50x100, and returns it as PNG bytes. With needRecycle both the source and
	 * the scaled copy are recycled, so callers must not use the source afterwards.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
    //需要把bmp转质量压缩
    int THUMB_SIZE = 100;
    float  width,height;
    if (bmp.getWidth() > bmp.getHeight()) {
    	width  = THUMB_SIZE;
    	height = THUMB_SIZE * ((float)bmp.getHeight() / (float)bmp.getWidth());
    } else {
    	height  = THUMB_SIZE;
    	width = THUMB_SIZE * ((float)bmp.getWidth() / (float)bmp.getHeight());
    }
    
    Bitmap scaleMap = Bitmap.createScaledBitmap(bmp, (int)width, (int)height, true);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    scaleMap.compress(Bitmap.CompressFormat.PNG, 100, output);
	if (needRecycle) {
		bmp.recycle();
		scaleMap.recycle();
	}

	byte[] result = output.toByteArray();
	try {
		output.close();
	} catch (Exception e) {
		e.printStackTrace();
	}

	return result;
}
	
	/**
	 * Decodes the file once for bounds only, then doubles the sample size while both halved
	 * dimensions still exceed size: 1600x1200 with size 300 stops at i = 2 (300 is not above 300)
	 * and decodes at 800x600. A size of 0 decodes at full size.
	 */
	public static Bitmap setBitmapSize(String path,int size){

 		BitmapFactory.Options options = null;
 		Bitmap bitmap = null;
 		int i =1;

 	    options = new BitmapFactory.Options();
 	    options.inJustDecodeBounds = true;
 	    BitmapFactory.decodeFile(path,options);
 	    if(size!=0){
 	     while(options.outWidth/i/2>size&&options.outHeight/i/2>size){
 	      i*=2;
 	     }
 	    }
 	    options.inSampleSize= i; 
 	     
 	    options.inJustDecodeBounds = false;
 	    
 	    bitmap  = BitmapFactory.decodeFile(path,options);

 	  return bitmap; 
 	 }
	/**
	 * Opens a network stream, so wxHandler calls it from a worker thread. The WeChat message
	 * carries the image URL plus a 150x150 thumbnail and goes to a chat session; any failure is
	 * only printed.
	 */
	private void shareImag(String imageurl) {
		try {
			WXImageObject imgObj = new WXImageObject(); 
			imgObj.imageUrl = imageurl;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			Bitmap bmp = BitmapFactory.decodeStream(new URL(imageurl).openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true) ;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession; 
			api.sendReq(req);
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * message.obj is the bitmap from sendToWeixin; bmpToByteArray recycles it once encoded.
	 */
	private void shareWeb(String url,Message message) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url.trim();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = comment;
		if(message.obj != null){
			byte[] data = bmpToByteArray(((Bitmap) message.obj), true);
			if(data != null){
				msg.thumbData = data;
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage"); 
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * Tags each request with its type plus the current milliseconds so replies can be told apart.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Created on the main thread with the activity, so every branch runs there and may touch
	 * views. Message 1 sends prepared content, 10014 carries a fetched short link and restarts
	 * sendToWeixin, 10002 reports a failed fetch; load is hidden after every message, including
	 * 10014 while the thumbnail is still being built.
	 */
	public Handler wxHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// After 10014 shortID is two spaces, title, space, link, so putting a space in
				// place of the title leaves only whitespace and the link, which shareWeb trims.
				String url = shortID.replace(title, " ");
				final String shareImgUrl = Urls.main + getIntent().getStringExtra("shareURL");
				
				// An image type sends the shareURL extra under Urls.main as a picture; any other
				// type sends a webpage card.
				if (typestring.contains("图片")) {
					new Thread(new Runnable() {
						public void run() {
							shareImag(shareImgUrl);
						}
					}).start();
				}else {
					shareWeb(url,msg);
				}
			}else if (msg.what == 10014) { 
				shortID = String.valueOf(msg.obj);
				shortID = "  " +title +" "+shortID;
				sendToWeixin();
			}else if (msg.what ==10002) {
				Utils.showToast("资源获取失败！");
			}
			load.setVisibility(View.GONE);
		};
	};
	public String ispic = "0";
	/**
	 * Turns a relative picurl into a full URL and nulls empty or "null" ones, then checks network
	 * and length before calling WeiboDao once per ticked service, each reply going to the base
	 * handler.
	 */
	private void fenxiang() {
		if (picurl!=null&&!"".equals(picurl)&&!"null".equals(picurl)) {
			if (!picurl.startsWith("http")) {
				picurl = Urls.main + picurl;
			}
		}else {
			picurl=null;
		}
		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
		} else {
			int ns = num - getCharacterNum(comment_view.getText().toString());
			// ns / 2 truncates toward zero, so this branch runs only when ns is -2 or less.
			if (ns / 2 < 0) {
				Utils.showToast("字数不能超过140个字，请编辑后再进行分享");
			} else {
				load.setVisibility(View.VISIBLE);
				// With nothing ticked the loader is hidden and a hint shown; none of the blocks
				// below runs, since each needs its flag.
				if (renren==false&&qq==false&&sina==false ) {
					load.setVisibility(View.GONE);
					Utils.showToast("请在下面勾选需分享的微博");
				}
					if (renren) {
						if (shortID.indexOf("http://")<0) {
							if (isImage&&picurl!=null) {
								url = picurl;
							}else {
								url = "http://www.newsapp.example/";
							}
						}else {
							url = shortID.substring(shortID.indexOf("http://"));
						}
						 
						try {
							WeiboDao.weibo_share_article_renren("renren",comment_view.getText().toString(),picurl,url,title,handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (qq) {
						try {
							WeiboDao.weibo_share_article("qq",
									comment_view.getText().toString(),picurl, ispic, handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (sina) {
						try {
							WeiboDao.weibo_share_article("sina",
									comment_view.getText().toString(),picurl, ispic, handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		}
	}
	/**
	 * Posted to Utils.h so it can be called from any thread; it also dismisses the shared progress
	 * dialog before showing the toast.
	 */
	public static void showToast(final String info) {
		Utils.h.post(new Runnable() {
			public void run() {
				if (Utils.mypDialog != null) {
					Utils.mypDialog.dismiss();
				}

				try {
					Toast.makeText(ShareApplication.shaer, info, 3000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void SendSuccess(Message msg) {
		String success = getResources().getString(R.string.share_success);
		if (msg.arg2==1) {
			findViewById(R.id.fenxaing_xinlan_jia).setVisibility(
					View.GONE);
			sina = false;
		}else if (msg.arg2==2) {
			findViewById(R.id.fenxaing_qq_jia).setVisibility(
					View.GONE);
			qq = false;
		}else if (msg.arg2==3) {
			findViewById(R.id.fenxaing_renren_jia).setVisibility(
					View.GONE);
			renren = false;
		}
		if (!sina&&!qq&&!renren) {
			showToast("分享成功");
			finish();
		}
	}

	@Override
	protected void SendFail(Message msg) {
			// A reply starting with the already-shared text is reworded with typestring, then
			// prefixed with the service name chosen by arg2; the flags stay set.
			String text = msg.obj.toString();
			if (msg.obj.toString().startsWith("文章已分享")) {
				 text = typestring+"已分享";
			}
			if (msg.arg2==1) {
				showToast("新浪微博:"+text);
			}else if (msg.arg2==2) {
				showToast("腾讯微博:"+text);
			}else if (msg.arg2==3) {
				showToast("人人网:"+text);
			}
	}
	/**
	 * Opens the bind page for service wb with the bind URL, stored user id and service name; no
	 * tick is set here, so the user taps again after returning.
	 */
	void bangding(String wb) {
		Intent intent = new Intent();
		intent.putExtra("m_mainurl", WeiboDao.pushbind + "&uid=" + PerfHelper.getStringData("set_user") + "&sname=" + wb);
		intent.putExtra("sname", wb);
		intent.setClass(this, WeiboBangdingActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}
}
