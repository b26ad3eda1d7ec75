/*
 * Turns one JSON comment record into a serializable bean, copying its id, user id, time, star
 * rating, name and text, and gathering its impression and image lists.
 */
package com.talrenia.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentBean implements Serializable {

	public int id;

	public String type;

	public int star;

	public String nickname;

	public String content;

	/**
	 * Both lists start empty, so a comment without impressions or images still has non-null lists
	 * to read.
	 */
	public ArrayList<String> impressions = new ArrayList<String>();

	public String user_id;

	public String comment_time;

	public String area;

	public String origin;

	public ArrayList<String> images = new ArrayList<String>();

	/**
	 * Missing scalar keys fall back to the org.json defaults of 0 for numbers and an empty string
	 * for text.
	 */
	public static CommentBean parseComment(JSONObject jsonComment, long servertime) {
		CommentBean comment = new CommentBean();
		comment.id = jsonComment.optInt("evaluate_id");
		// The user id is taken from the customer telephone key, and the nickname from the customer
		// name key.
		comment.user_id = jsonComment.optString("customer_telephone");
		comment.comment_time = jsonComment.optString("comment_time");
		comment.star = jsonComment.optInt("star");
		comment.nickname = jsonComment.optString("customer_name");
		comment.content = jsonComment.optString("comment");
		JSONArray temp = jsonComment.optJSONArray("impressions");
		// The impressions hold objects whose "impression" string is kept, while the images hold
		// plain strings read by index; a missing array leaves its list empty.
		if (temp != null && temp.length() > 0) {
			for (int i = 0; i < temp.length(); i++) {
				JSONObject json = temp.optJSONObject(i);
				comment.impressions.add(json.optString("impression"));
			}
		}
		temp = jsonComment.optJSONArray("images");
		if (temp != null && temp.length() > 0) {
			for (int i = 0; i < temp.length(); i++) {
				comment.images.add(temp.optString(i));
			}
		}
		return comment;
	}
}
