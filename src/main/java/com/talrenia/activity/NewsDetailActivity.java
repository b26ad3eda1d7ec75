/*
 * Shows a news item as a list: a header view built from the intent's "title" and "content" extras,
 * followed by comments from Constants.getNewsCommentsList. The displayed content is the content
 * extra with the user's location, longitude and latitude from Constant appended.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.adapter.CommentsAdapter;
import com.talrenia.bean.CommentBean;
import com.talrenia.utils.AutoViewInitializer;
import com.talrenia.utils.Constant;
import com.talrenia.utils.Constants;
import com.talrenia.utils.TargetView;
import com.talrenia.widget.HeaderView;

import java.util.ArrayList;

public class NewsDetailActivity extends Activity {
	/**
	 * This field and mLvNews get no assignment in this class. They are used only after initViews
	 * runs AutoViewInitializer.startInit.
	 */
	@TargetView(id = R.id.header)
	private HeaderView mHeaderView;
	@TargetView(id = R.id.lv_news)
	private ListView mLvNews;
	private View mInfoView;
	private TextView mTvTitle;
	private TextView mTvContent;
	private CommentsAdapter adapter = null;
	private ArrayList<CommentBean> dataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		Intent intent = getIntent();
		
		dataList = Constants.getNewsCommentsList();
		adapter = new CommentsAdapter(this, dataList);
		// Must run before mHeaderView and mLvNews are used on the lines that follow.
		initViews();
		
		mHeaderView.setHeaderTitle("公告详情");
		mLvNews.addHeaderView(mInfoView);
		mLvNews.setAdapter(adapter);
		
		mTvTitle.setText(intent.getStringExtra("title"));
		// A missing "content" extra is null, and string concatenation turns it into the text
		// "null" before the location suffix.
		mTvContent.setText(intent.getStringExtra("content")
				+ "我当前的位置:"+Constant.USER_LOCATION
				+" 经度:" +Constant.USER_LONGITUDE
				+" 纬度:" +Constant.USER_LATITUDE);
	}

	protected void initViews() {
		
		mInfoView = LayoutInflater.from(this).inflate(R.layout.news_info, null);
		mTvTitle = (TextView)mInfoView.findViewById(R.id.tv_title);
		mTvContent = (TextView)mInfoView.findViewById(R.id.tv_content);
		AutoViewInitializer.newInstance(this).startInit();
	}
}
