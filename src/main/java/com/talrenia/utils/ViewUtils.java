/*
 * Builds and shows a one-button AlertDialog from string resources.
 */
package com.talrenia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrenia.R;

public class ViewUtils {

	/**
	 * 手动检查更新时，已是最新版本的提示框
	 */
	public static void showNoUpdateDialog(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(R.string.no_update);
		dialog.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button only dismisses the dialog and takes no other action.
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
