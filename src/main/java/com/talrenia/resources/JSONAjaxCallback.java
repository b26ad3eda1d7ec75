/*
 * Adapts the AQuery JSON callback to ResourceCallback, setting the file-caching mode in its
 * constructors and forwarding each result. When no JSON arrives, it builds a substitute object
 * whose result56 field marks failure and adds a message or a status code depending on the status.
 * Callers such as networkConnection check for that marker.
 */
package com.talrenia.resources;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public class JSONAjaxCallback extends AjaxCallback<JSONObject> {
    private final static String TAG = "JSONObjectCallback";
    private boolean FILE_CACHE = true;
    private ResourceCallback mCallback = null;

    /**
     * 文件缓存方式
     * @param callback 回调
     * @param updateCache 是否更新文件缓存
     */
    public JSONAjaxCallback(ResourceCallback callback, boolean updateCache) {
        this.mCallback = callback;
        // refresh(true) forces a fresh fetch instead of serving the file cache.
        this.type(JSONObject.class).fileCache(true).refresh(updateCache);
    }

    /**
     * 指定过期时间的文件缓存
     * @param callback 回调
     * @param expire 过期时间
     */
    public JSONAjaxCallback(ResourceCallback callback, long expire) {
        this.mCallback = callback;
        // Cached content older than expire is fetched again.
        this.type(JSONObject.class).fileCache(FILE_CACHE)
                .expire(expire);
    }

    public JSONAjaxCallback(boolean useCache, ResourceCallback callback) {
        this.mCallback = callback;
        this.type(JSONObject.class).fileCache(useCache);
    }

    public JSONAjaxCallback(ResourceCallback callback) {
        this.mCallback = callback;
        this.type(JSONObject.class).fileCache(FILE_CACHE);
    }

    @Override
    public void callback(String url, JSONObject json, AjaxStatus status) {
        if(mCallback != null) {
            if(json == null) {
                try {
                    // result56 is stored as a string; optInt on the reading side still parses it
                    // back to Integer.MIN_VALUE.
                    json =	new JSONObject("{result56:\"" + Integer.MIN_VALUE + "\"}");

                    int code = status.getCode();
                    switch (code) {
                        case -103:
                        case -102:
                        case -101: //network error
                            json.put("msg", "暂无网络连接，请检查网络");
                            break;

                        case 204:
                            // A 200 or 204 status with no parsable JSON gets its code copied into
                            // code56 as a string, for example "204".
                            json.put("code56", "" + code);
                            break;
                        case 200:
                            json.put("code56", "" + code);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {}
            }

            // If building the substitute throws, the exception is swallowed and json is passed on
            // as null.
            mCallback.GetResourceCallback(json);
        }
    }

    /**
     * After this call, a late response still reaches callback but is dropped there.
     */
    public void cancelTask() {
        mCallback = null;
    }
}
