/*
 * Singleton that tracks the device position. registerLoc must run before startLocation, because it
 * sets mLocationManager; it subscribes to network and GPS updates, and startLocation then applies
 * the newest last-known fix at once. Every fix goes through updateLocation, which writes
 * Constant's latitude and longitude in millionths of a degree, looks up a place name with
 * Geocoder, and notifies the listener.
 */
package com.talrenia.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

/**
 * 定位：通过LocationManager的网络和GPS定位，结果写入Constant
 */
public class Location {

	private static final String TAG = "Location";

	private static Location mInstance = null;

	/**
	 * Null until registerLoc runs.
	 */
	private LocationManager mLocationManager = null;

	private Geocoder mGeocoder = null;

	private LocationListener mListener = null;

	// 最近一次定位的地名
	private String mLocation = "";

	public interface LocationListener {
		void onLocationDetected();

		void onCreate();
	}

	/**
	 * A single listener object, so removeUpdates in registerLoc can find and drop the earlier
	 * registration.
	 */
	private android.location.LocationListener mLocListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(android.location.Location location) {
			updateLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private Location() {
	}

	/**
	 * Creates the one instance on the first call and returns it on every later call.
	 */
	public static Location getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Location();
		}
		return mInstance;
	}

	public void setLocationListener(LocationListener listener) {
		mListener = listener;
	}

	/**
	 * 注册网络和GPS定位，先移除上一次的注册，重复调用不会叠加监听
	 */
	public void registerLoc(Context context) {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocListener);
		}
		// The system service and the Geocoder come from the context of the latest call.
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
		requestUpdates(LocationManager.GPS_PROVIDER);
	}

	private void requestUpdates(String provider) {
		try {
			// A minimum time of 0 ms and distance of 0 m passes every fix the provider reports to
			// updateLocation.
			mLocationManager.requestLocationUpdates(provider, 0, 0, mLocListener);
		} catch (IllegalArgumentException e) {
			// A missing provider or denied permission is only logged, so the other provider can
			// still register.
			Trace.e(TAG, "no provider " + provider + ":" + e.toString());
		} catch (SecurityException e) {
			Trace.e(TAG, "no permission for " + provider + ":" + e.toString());
		}
	}

	/**
	 * 有上次的定位结果时立即使用
	 */
	public void startLocation() {
		android.location.Location last = null;
		// GPS is checked first; the strict > comparison below keeps the earlier fix on a tie, so
		// GPS wins ties.
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			android.location.Location location = null;
			try {
				location = mLocationManager.getLastKnownLocation(provider);
			} catch (IllegalArgumentException e) {
				Trace.e(TAG, "no provider " + provider + ":" + e.toString());
			} catch (SecurityException e) {
				Trace.e(TAG, "no permission for " + provider + ":" + e.toString());
			}
			// Keeps the newest fix by time; for example a GPS fix at 1000 ms and a network fix at
			// 2000 ms means the network fix is used.
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		// With no fix from either provider nothing changes, and the registered listener supplies
		// the first position later.
		if (last != null) {
			updateLocation(last);
		}
	}

	public String getLocation() {
		return mLocation;
	}

	private void updateLocation(android.location.Location location) {
		// The cast truncates; for example 39.9150004 degrees becomes 39915000.
		Constant.USER_LATITUDE = (int) (location.getLatitude() * 1e6);
		Constant.USER_LONGITUDE = (int) (location.getLongitude() * 1e6);
		Trace.i(TAG, "location:" + Constant.USER_LATITUDE + "," + Constant.USER_LONGITUDE);
		String name = getAddressLine(location);
		// A failed lookup keeps the previous place name instead of clearing it.
		if (name != null) {
			mLocation = name;
		}
		if (mListener != null) {
			// Called even when the place-name lookup failed.
			mListener.onLocationDetected();
		}
	}

	/**
	 * 地名取Geocoder找到的第一个地址的第一行，找不到时返回null
	 */
	private String getAddressLine(android.location.Location location) {
		String name = null;
		try {
			// Asks for at most one address.
			List<Address> addresses = mGeocoder.getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				name = addresses.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			Trace.e(TAG, "geocoder failed:" + e.toString());
		}
		return name;
	}
}
