/*
 * Reads and writes string values in private SharedPreferences files chosen by name, with shortcuts
 * for the "user_info" file.
 */
package com.talrenia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

	private static final String USER_INFO = "user_info";

	public static String getPreferenceInfo(String name, Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// A missing key gives an empty string.
		return sp.getString(key, "");
	}

	public static void setPreferenceInfo(String name, Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// commit writes to storage before returning.
		sp.edit().putString(key, value).commit();
	}

	public static String getUserInfo(Context context, String key) {
		return getPreferenceInfo(USER_INFO, context, key);
	}

	public static void setUserInfo(Context context, String key, String value) {
		setPreferenceInfo(USER_INFO, context, key, value);
	}
}
