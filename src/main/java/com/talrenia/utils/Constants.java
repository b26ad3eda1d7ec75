/*
 * Holds two process-wide lists, hot messages and news comments, that the getters return by
 * reference, so all callers share and change the same lists. It also formats a post time as a
 * period measured back from now.
 */
package com.talrenia.utils;

import com.talrenia.bean.CommentBean;
import com.talrenia.bean.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class Constants {

	private static ArrayList<CommentBean> newsCommentsList = new ArrayList<CommentBean>();

	private static List<MessageEntity> hotMessageList = new ArrayList<MessageEntity>();

	public static ArrayList<CommentBean> getNewsCommentsList() {
		return newsCommentsList;
	}

	public static List<MessageEntity> getHotMessageList() {
		return hotMessageList;
	}

	/**
	 * ctime为发表时间，单位秒
	 */
	public static String getPostTime(Integer ctime) {
		TimePeriod period = new TimePeriod();
		// Multiplying by 1000L keeps the math in long; 3,000,000 s would give 3,000,000,000, which
		// is past the int limit. ctime must not be null, because unboxing a null throws.
		period.initTimePeriod(ctime * 1000L, System.currentTimeMillis());
		return period.getPeriodDescription();
	}
}
