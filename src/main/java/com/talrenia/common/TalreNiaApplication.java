/*
 * Application subclass that stores itself in a static context when created, sets up the global
 * ImageLoader, and serves screen metrics through static getters. The portrait getters re-read
 * display metrics on every call, while density and density dpi are read once and cached. Every
 * getter reads mContext, so it needs onCreate to have run first. Several public static flags and a
 * server time value are also held here.
 */
package com.talrenia.common;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class TalreNiaApplication extends Application {

	public static Context mContext;

	/**
	 * These hold only the last computed result; the portrait getters recompute them on each call.
	 */
	private static int mScreenWidth = 0;
	private static int mScreenHeight = 0;
	private static int mDensityDpi = 0;
	private static float mDensity = 0;
	public static Long mServerTime = 0L;

	public static boolean isHomeListViewScrolling = false;

	public static boolean isUpdate = false;
	public static boolean isDownForceClose = false;
	public static boolean isDownload = false;

	public static boolean mTopicPauseAll = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initImageLoader(getApplicationContext());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Three threads below normal priority take tasks last in first out, so the latest requested
	 * images load first; disc files are kept without a size limit in a directory from
	 * StorageUtils, named by MD5 hashes, and memory keeps one size per image.
	 */
	public static void initImageLoader(Context context) {  
    	  
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "topnews/Cache");  
  
        Log.d("cacheDir", cacheDir.getPath());  
  
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(  
                context)  
                .threadPoolSize(3)  
                .threadPriority(Thread.NORM_PRIORITY - 2)  
                .denyCacheImageMultipleSizesInMemory()  
                .discCacheFileNameGenerator(new Md5FileNameGenerator())  
                .tasksProcessingOrder(QueueProcessingType.LIFO)  
                .discCache(new UnlimitedDiscCache(cacheDir))  
                .writeDebugLogs().build();  
  
        ImageLoader.getInstance().init(config);  
  
    }  

	public static int getPortraitWidth() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		int height = dm.heightPixels;
		// The smaller side counts as the portrait width in either orientation; e.g. 1920 by 1080
		// in landscape gives 1080.
		if (mScreenWidth > height) {
			mScreenWidth = height;
		}
		return mScreenWidth;
	}

	public static int getPortraitHeight() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// The larger side counts as the portrait height, so 1920 by 1080 gives 1920 in either
		// orientation.
		if (mScreenHeight < width) {
			mScreenHeight = width;
		}
		return mScreenHeight;
	}

	public static int getDensityDpi() {
		// Zero marks the value as not yet read; it is fetched on the first call and reused
		// afterwards, and the same holds for getDensity.
		if (mDensityDpi == 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			mDensityDpi = dm.densityDpi;
		}

		return mDensityDpi;
	}

	public static float getDensity() {
		if (mDensity == 0) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			mDensity = dm.density;
		}
		return mDensity;
	}

}
