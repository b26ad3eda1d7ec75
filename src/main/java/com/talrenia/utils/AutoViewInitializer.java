/*
 * Uses reflection to fill each @TargetView field of the activity with findViewById of the
 * annotation's id. startInit has to run after setContentView so the views exist to be found.
 */
package com.talrenia.utils;

import android.app.Activity;

import java.lang.reflect.Field;

/**
 * 为Activity中标记了@TargetView的字段赋值findViewById(id)
 */
public class AutoViewInitializer {

	private static final String TAG = "AutoViewInitializer";

	private Activity mActivity;

	private AutoViewInitializer(Activity activity) {
		mActivity = activity;
	}

	public static AutoViewInitializer newInstance(Activity activity) {
		return new AutoViewInitializer(activity);
	}

	public void startInit() {
		// getDeclaredFields covers only the activity's own class, not fields its superclasses
		// declare.
		for (Field field : mActivity.getClass().getDeclaredFields()) {
			TargetView target = field.getAnnotation(TargetView.class);
			if (target != null) {
				// Needed so private fields can be set.
				field.setAccessible(true);
				try {
					field.set(mActivity, mActivity.findViewById(target.id()));
				} catch (IllegalAccessException e) {
					// The failing field is left unset and the loop goes on to the remaining
					// fields.
					Trace.e(TAG, "init " + field.getName() + " failed:" + e.toString());
				}
			}
		}
	}
}
