/*
 * Holds process-wide static state that is set up when the app starts. onCreate binds Utils.h to a
 * main-thread Handler and stores the instance for getApplication. It also initialises the DBHelper
 * singleton and builds an image fetcher sized from image_home_size, backed by an "images" cache.
 * The other fields are shared keys and settings read elsewhere.
 */
package com.ellavel.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Display;

import com.ellavel.entity.PicItem;
import com.utils.Utils;
import com.ellavel.R;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageCache;
import com.utils.cache.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局定义
 *
 */
public class ShareApplication extends Application {
    public static ImageFetcher mImageWorker;
    public static Display dis;
    public static boolean debug = true;
    public static Handler download;
    public static List items;
    public static List<PicItem> draw_items;
    public static boolean loadflag;
    public static String USER_FB = "user_fb";
    public static String USER_EMAIL = "user_email";
    public static String PINGLE = "pingle";
    public static Map<String, Bitmap> kanwu_map = new HashMap<String, Bitmap>();
    public static String pic_upload = "http://upload.example/upload.php";//文件上传地址
    public static final SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String mainurl = null,//启动地址
            cache_path = null//缓存路径
            ;

    /**
     * Returns the instance stored in onCreate, which is null before onCreate has run.
     */
    public static ShareApplication getApplication() {
        return shaer;
    }

    public static ShareApplication shaer;

    @Override
    public void onCreate() {
        // Application.onCreate runs on the main thread, so work posted through Utils.h, such as
        // the ad handoff in ShowFullAd, runs there too.
        Utils.h= new Handler();
        shaer = this;
        DBHelper.getDBHelper();
        mImageWorker = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.image_home_size));
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, new ImageCache.ImageCacheParams("images")));
        super.onCreate();
    }

    //获取程序版本号
    public String getVersionName() {
        PackageManager manager = getPackageManager();
        // Returned when the package lookup fails.
        String versionName = "1.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
