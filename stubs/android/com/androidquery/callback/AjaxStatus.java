// Stand-in for AQuery's AjaxStatus (com.androidquery.callback), which is not served in a version
// that has AbstractAjaxCallback.numOfTask; written from this app's callers (resources/JSONAjaxCallback).
package com.androidquery.callback;

public class AjaxStatus {

	private final int code;

	AjaxStatus(int code) {
		this.code = code;
	}

	/** The HTTP status code, or -101 when the network failed. */
	public int getCode() {
		return code;
	}
}
