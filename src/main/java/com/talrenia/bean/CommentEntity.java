/*
 * Holds one comment on a message, read from JSON with 0 for missing numbers, empty content, and
 * the text "null" for a missing user id.
 */
package com.talrenia.bean;

import org.json.JSONObject;

public class CommentEntity {
	public String content;
	public Integer voteNumber;
	public Long commentId;
	public String userId;
	public Integer lastVoteType;
	public Integer ctime;
	
	public CommentEntity(JSONObject item){
		this.content = item.optString("content", "");
		this.voteNumber = item.optInt("vote_number", 0);
		this.commentId = item.optLong("comment_id", 0);
		this.lastVoteType = item.optInt("vote_type", 0);
		this.userId = item.optString("user_id", "null");
		this.ctime = item.optInt("ctime", 0);
	}
}
