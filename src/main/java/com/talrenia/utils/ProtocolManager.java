/*
 * Returns the fixed update-check URL for any context.
 */
package com.talrenia.utils;

import android.content.Context;

public class ProtocolManager {

	public static String getUpdateUrl(Context context) {
		return "http://m.app.example:8888/update";
	}
}
