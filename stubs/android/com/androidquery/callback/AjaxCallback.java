// Stand-in for AQuery's AjaxCallback (com.androidquery.callback), which is not served in a version
// that has AbstractAjaxCallback.numOfTask; written from this app's callers (resources/JSONAjaxCallback).
package com.androidquery.callback;

public class AjaxCallback<T> extends AbstractAjaxCallback<T, AjaxCallback<T>> {
}
