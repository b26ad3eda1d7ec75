// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), a map renderer that is not
// served; written from this app's callers (activity/StartActivity). Nothing is started.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
