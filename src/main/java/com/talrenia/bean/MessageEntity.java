/*
 * Holds one message read from JSON: text, vote and comment counts, id, author, coordinates, time,
 * image name and the viewer's last vote, for the view holders to display.
 */
package com.talrenia.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MessageEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String content;
	public Integer voteNumber;
	public Integer commentNumber;
	public Long messageId;
	public String userId;
	public Integer lastVoteType;
	public Integer longitude;
	public Integer latitude;
	public Integer ctime = 0;
	/**
	 * Starts false; when set true, MessageViewHolder shows the comment label even for a zero
	 * count.
	 */
	public Boolean ShowComment = false;
	public String messageImageUrl;
	
	public MessageEntity(JSONObject item){
		this.content = item.optString("content", "");
		this.voteNumber = item.optInt("vote_number", 0);
		this.commentNumber = item.optInt("comment_number", 0);
		this.messageId = item.optLong("message_id", 0);
		this.lastVoteType = item.optInt("vote_type", 0);
		// A missing user id becomes the text "null", and CommentViewHolder compares this value
		// with each comment's user id.
		this.userId = item.optString("user_id", "null");
		this.longitude = item.optInt("longitude", 0);
		this.latitude = item.optInt("latitude", 0);
		this.ctime = item.optInt("ctime", 0);
		this.messageImageUrl = item.optString("message_image", "");
		this.ShowComment = false;
	}
}
