/*
 * Application object that, in onCreate, sets up the process-wide Volley queue, the default image
 * options and loader, and the file downloader, and that holds the logged-in user's state in static
 * fields read from elsewhere. getInstance and getHttpQueues return null until onCreate has run.
 */
package com.ixvebex.android.model;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixvebex.android.R;
import com.ixvebex.android.pgmanger.PgManger;
import com.ixvebex.android.utils.Utils;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：Volley 请求队列、图片加载、下载器、打开的界面和登录用户信息
 */
public class App extends Application {

	private static App instance;
	private static RequestQueue queues;
	/** 打开过的界面，弱引用：关掉的界面不因此留在内存里 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	public static DisplayImageOptions mOptions;
	/** 摄影师 id → 昵称、头像 */
	public static Map<Integer, PgManger> map = new HashMap<Integer, PgManger>();

	/**
	 * Login flags are the strings "1" or "0", not booleans, and setUserDataInfo is where they
	 * change.
	 */
	public static String islogin = "0";
	public static String isCameraman = "0";
	public static String isCoop = "0";
	public static String token = "";
	public static String usernick = "";
	public static int userid;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		queues = Volley.newRequestQueue(getApplicationContext());
		Utils.getWidth(this);
		// Loading and failure share one placeholder; RGB_565 keeps two bytes per pixel and has no
		// alpha.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.background)
				.showImageOnFail(R.drawable.background)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(mOptions)
				.build());
		FileDownloader.init(this);
	}

	public static App getInstance() {
		return instance;
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}

	/**
	 * Only a weak reference is kept, so nothing needs removing when an activity is destroyed;
	 * cleared references are skipped in exitApp.
	 */
	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	/** 关闭所有界面，退出程序 */
	public void exitApp() {
		// Finishes every activity still alive, then empties the list, so a later call finishes
		// only activities added after this one.
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			if (activity != null) activity.finish();
		}
		activityList.clear();
	}

	/** 登录（或退出，传 null）后保存用户信息 */
	public static void setUserDataInfo(UserDataInfo info) {
		if (info == null) {
			islogin = "0";
			userid = 0;
			usernick = "";
			token = "";
			isCameraman = "0";
			isCoop = "0";
			return;
		}
		islogin = "1";
		userid = info.getUserId();
		usernick = info.getUserNick();
		token = info.getToken();
		// A non-zero proId marks a photographer and a non-zero type a partner: proId 12 with type
		// 0 gives isCameraman "1" and isCoop "0".
		isCameraman = info.getProId() != 0 ? "1" : "0";
		isCoop = info.getType() != 0 ? "1" : "0";
	}
}
