/*
 * Small static helpers: hiding the soft keyboard, converting dp to pixels, and summing a string's
 * char codes.
 */
package com.talrenia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil {

	/**
	 * 收起输入法键盘；view为空时收起当前Activity窗口的键盘
	 */
	public static void CloseKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder token = null;
		if (view != null) {
			token = view.getWindowToken();
		} else if (context instanceof Activity) {
			Activity activity = (Activity) context;
			View focus = activity.getCurrentFocus();
			if (focus != null) {
				token = focus.getWindowToken();
			} else {
				// With no focused view, the token comes from the window's decor view.
				token = activity.getWindow().getDecorView().getWindowToken();
			}
		}
		imm.hideSoftInputFromWindow(token, 0);
	}

	public static int DipToPixels(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example 3 dip at density 1.5 gives 4.5 + 0.5
		// = 5.0, so 5 pixels.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * 字符编码之和：同一字符串总是得到同一个非负整数
	 */
	public static int String2Int(String str) {
		int sum = 0;
		for (int i = 0; i < str.length(); i++) {
			// Order does not matter: "ab" and "ba" both give 97 + 98 = 195.
			sum += str.charAt(i);
		}
		return sum;
	}
}
