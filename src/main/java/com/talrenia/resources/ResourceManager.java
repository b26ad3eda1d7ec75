/*
 * Offers static entry points that start asynchronous JSON requests through AQuery, each wrapping a
 * ResourceCallback in a JSONAjaxCallback with a chosen caching mode. All request methods except
 * the postData that takes parameters first call clearUnfinishTask. Every request method logs an
 * error and returns early when the callback is null. cacheFile and getCachedFile write and read
 * the JSON text for a URL in the AQuery cache directory.
 */
package com.talrenia.resources;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AbstractAjaxCallback;
import com.androidquery.util.AQUtility;
import com.talrenia.utils.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ResourceManager {
	
	private static final String TAG = "ResourceManager";
	
	/**
     * 清除超过阈值的任务
     */
    public static void clearUnfinishTask() {
        Trace.i("sky", "tasks:" + AbstractAjaxCallback.numOfTask);
        // With 29 or more tasks counted, every pending request is cancelled, including ones
        // unrelated to the caller.
        if (AbstractAjaxCallback.numOfTask > 28)
            AbstractAjaxCallback.cancel();
    }
	
	public final static JSONAjaxCallback getJSONObject(Context context, String url, boolean useCache, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return null;
		}

        clearUnfinishTask();

        JSONAjaxCallback task = new JSONAjaxCallback(useCache, callback);
		// async starts the request in the background, and the returned task lets the caller detach
		// it later with cancelTask.
		task.url(url).async(context);

		return task;
    }
	
	public final static void getJSONObject(Context context, String url, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return;
		}

        clearUnfinishTask();

        // This variant always forces a refresh past the file cache.
        JSONAjaxCallback task = new JSONAjaxCallback(callback, true);
		task.url(url).async(context);
    }
	
	public final static JSONAjaxCallback getJSONObject(Context context, String url, long expire, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return null;
		}
		
        clearUnfinishTask();

		JSONAjaxCallback task = new JSONAjaxCallback(callback, expire);
		task.url(url).async(context);
		
		return task;
    }
	
	public final static void postData(Context context, String url, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return;
		}
		
        clearUnfinishTask();
        
		JSONAjaxCallback task = new JSONAjaxCallback(callback);
		task.url(url).async(context);
    }
	
	public final static JSONAjaxCallback postData(Context context, String url, boolean useCache, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return null;
		}
		
        clearUnfinishTask();
        
        JSONAjaxCallback task = new JSONAjaxCallback(useCache, callback);
		task.url(url).async(context);
		
		return task;
    }
	
	public final static void postData(Context context, String url, long expire, ResourceCallback callback) {
		if(callback == null) {
			Trace.e(TAG, "the callback is null!");
			return;
		}
		
        clearUnfinishTask();
        
		JSONAjaxCallback task = new JSONAjaxCallback(callback, expire);
		task.url(url).async(context);
		
    }
	
	public static void cacheFile(Context context, String url, JSONObject json) {
		try {
			byte[] data = json.toString().getBytes();
			File cacheDir = AQUtility.getCacheDir(context);
			// The cache file name is derived from the URL, so getCachedFile with the same URL
			// finds it again; any failure is only printed.
			AQUtility.store(AQUtility.getCacheFile(cacheDir, url), data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getCachedFile(Context context, String url) {
		AQuery aq = new AQuery(context);

		// Returns null when nothing is cached, when the text does not parse, or when the top-level
		// value is not an object, because the failed cast is caught as well.
		File file = aq.getCachedFile(url);
		String content = null;
		JSONObject result = null;
		if (file != null) {
			try {
				byte[] data = AQUtility.toBytes(new FileInputStream(file));
				content = new String(data, "UTF-8");

				result = (JSONObject) new JSONTokener(content).nextValue();

			} catch (Exception e) {
				AQUtility.debug(e);
				AQUtility.debug(content);
			}
		}

		return result;
	}

	public final static JSONAjaxCallback postData(Context context, String url,
			Map<String, Object> params, ResourceCallback callback) {
		if (callback == null) {
			Trace.e(TAG, "the callback is null!");
			return null;
		}

		JSONAjaxCallback task = new JSONAjaxCallback(callback);
		// The constructor turns file caching on, and this call turns it off so this reply is never
		// served from cache.
		task.fileCache(false);
		// Each map entry becomes a request parameter, as fetchData does with its single json
		// entry.
		task.params(params);
		task.url(url).async(context);

		return task;
	}

}
