/*
 * Static fields shared across the app for the user id, location and distance settings; callers
 * read and write them directly.
 */
package com.talrenia.utils;

public class Constant {
	// 设备号，FrameActivity启动时写入
	public static String USER_ID = "";
	// 最近一次定位的地名
	public static String USER_LOCATION = "";
	// 纬度、经度，单位为百万分之一度，定位成功前为0
	public static int USER_LATITUDE = 0;
	public static int USER_LONGITUDE = 0;
	// 附近的范围，单位米
	public static final double MAX_DIS = 1500;
	// 地球半径，单位米
	public static final double EARTH_RADIUS = 6378137;
}
