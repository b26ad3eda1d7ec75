/*
 * Parses one factory record from JSON into an integer id, a name, and latitude and longitude as
 * doubles.
 */
package com.talrenia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class FactoryBean implements Serializable {

	public int factory_id;

	public String factory_name;

	public double latitude;

	public double longitude;

	public static FactoryBean parseFactory(JSONObject jsonFactory, long servertime) {
		FactoryBean factory = new FactoryBean();
		factory.factory_id = jsonFactory.optInt("factory_id");
		factory.factory_name = jsonFactory.optString("factory_name");
		// optDouble without a default gives NaN for a missing or non-numeric key, whereas optInt
		// above gives 0.
		factory.latitude = jsonFactory.optDouble("latitude");
		factory.longitude = jsonFactory.optDouble("longitude");
		return factory;
	}
}
