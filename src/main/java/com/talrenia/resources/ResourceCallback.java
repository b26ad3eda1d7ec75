/*
 * Receives a loaded result, a JSONObject when it comes from JSONAjaxCallback.
 */
package com.talrenia.resources;

/**
 * 资源请求回调，将数据返回给UI类
 *
 */
public interface ResourceCallback {

    void GetResourceCallback(Object object);

}
