/*
 * Supplies the display options for list images; each call builds a new options object.
 */
package com.talrenia.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

	/**
	 * 列表中图片的显示选项，缓存在内存和磁盘中
	 */
	public static DisplayImageOptions getListOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
