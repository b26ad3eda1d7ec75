/*
 * Holds one discovered location read from JSON: coordinates, location id, description, feed type,
 * info type and visit count.
 */
package com.talrenia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class DiscoveryEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public Integer longitude;
	public Integer latitude;
	public Integer locationId;
	public String description;
	public Integer feedType;
	/**
	 * These initial zeros are always overwritten by the only constructor, which again stores 0
	 * when the keys are missing.
	 */
	public Integer info_type = 0;
	public Integer visit_number = 0;
	
	/**
	 * Missing keys become 0 or "". The feed type is read from "feedType".
	 */
	public DiscoveryEntity(JSONObject item){
		this.longitude = item.optInt("longitude", 0);
		this.latitude = item.optInt("latitude", 0);
		this.locationId = item.optInt("location_id", 0);
		this.description = item.optString("description", "");
		this.feedType = item.optInt("feedType", 0);
		this.info_type = item.optInt("info_type", 0);
		this.visit_number = item.optInt("visit_number", 0);
	}

}
