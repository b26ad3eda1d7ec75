/*
 * Holds a feed request's type, description, info type and integer coordinates, either left mostly
 * unset or filled from a JSON object.
 */
package com.talrenia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ArgumentToFeedList implements Serializable {
	private static final long serialVersionUID = 100000L;
	public Integer feedType;
	public String description;
	public Integer info_type = 0;
	public Integer longitude;
	public Integer latitude;
	
	public ArgumentToFeedList(){}
	
	/**
	 * Each missing key becomes 0, or an empty description, so all five fields are non-null after
	 * this constructor.
	 */
	public ArgumentToFeedList(JSONObject item){
		this.description = item.optString("description", "");
		this.feedType = item.optInt("feedType", 0);
		this.longitude = item.optInt("longitude", 0);
		this.latitude = item.optInt("latitude", 0);
		this.info_type = item.optInt("info_type", 0);
	}
}
