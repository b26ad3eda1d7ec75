// Stand-in for AQuery's AQuery (com.androidquery), which is not served in a version that has
// AbstractAjaxCallback.numOfTask; written from this app's callers (resources/ResourceManager).
package com.androidquery;

import android.content.Context;

import com.androidquery.util.AQUtility;

import java.io.File;

public class AQuery {

	private final Context context;

	public AQuery(Context context) {
		this.context = context;
	}

	/** The file cached for url, or null when there is none. */
	public File getCachedFile(String url) {
		File file = AQUtility.getCacheFile(AQUtility.getCacheDir(context), url);
		return file.exists() ? file : null;
	}
}
