/*
 * Static helpers with no state: a manual update check that finishes the calling activity on a
 * forced update, the installed version code, full-width to half-width conversion, and removal of
 * the downloaded apk from the app's private files.
 */
package com.talrenia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.talrenia.service.UpdateManager;

public class BaseTools {

	private static final String TAG = "BaseTools";

	/**
	 * 手动检查更新，强制更新时关闭当前页面
	 */
	public static void checkUpdate(final Context context) {
		UpdateManager.checkUpdateManual(context, new UpdateManager.OnForceUpdateListener() {
			@Override
			public void onForceUpdate() {
				// Only an Activity context is finished; for other contexts a forced update does
				// nothing here.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		}, new UpdateManager.CheckUpListener() {
			@Override
			public void afterCheck() {
			}
		});
	}

	public static int getAppVersionCode(Context context) {
		// Stays 0 if the package info cannot be found.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Trace.e(TAG, "version code not found:" + e.toString());
		}
		return versionCode;
	}

	/**
	 * 全角字符转半角字符
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space U+3000 becomes an ASCII space.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				// U+FF01 to U+FF5E map to U+0021 to U+007E by subtracting 0xFEE0; for example
				// full-width 'Ａ' U+FF21 becomes 'A' U+0041. Other characters stay as they are, and
				// input must not be null.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * 删除下载失败的安装包
	 */
	public static void deleteAPK(Context context) {
		// deleteFile looks up "<package name>.apk" in the app's private files directory; if no
		// such file exists, nothing is removed.
		context.deleteFile(context.getPackageName() + ".apk");
	}
}
