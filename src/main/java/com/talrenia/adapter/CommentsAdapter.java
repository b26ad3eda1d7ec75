/*
 * Adapts a list of CommentBean to rows built from news_comment_item. Each newly inflated row gets
 * a CommentItemHolder stored in its tag, so findViewById runs once per inflated row and recycled
 * rows reuse their holder. The constructor keeps the caller's list reference, so the caller's
 * changes show after notifyDataSetChanged.
 */
package com.talrenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.bean.CommentBean;

import java.util.ArrayList;

/**
 * 公告详情页的评论列表
 */
public class CommentsAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private ArrayList<CommentBean> dataList = null;

	public CommentsAdapter(Context context, ArrayList<CommentBean> list) {
		dataList = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public CommentBean getItem(int position) {
		// Returns null for a null or empty list; otherwise an out-of-range position throws from
		// ArrayList.get.
		return dataList == null || dataList.size() == 0 ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with a comment when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentItemHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_comment_item, null);
			holder = new CommentItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder attached in the branch above.
			holder = (CommentItemHolder) convertView.getTag();
		}
		// Every call sets all three fields, so a recycled row shows nothing left over from its
		// previous comment.
		holder.initView(dataList.get(position));

		return convertView;
	}

	/**
	 * Caches the three TextViews of one row so they are looked up only when the row is inflated.
	 */
	private class CommentItemHolder {

		private TextView userName;
		private TextView date;
		private TextView content;

		public CommentItemHolder(View v) {
			userName = (TextView) v.findViewById(R.id.tv_username);
			date = (TextView) v.findViewById(R.id.tv_date);
			content = (TextView) v.findViewById(R.id.tv_comment_content);
		}

		public void initView(CommentBean comment) {
			userName.setText(comment.nickname);
			date.setText(comment.comment_time);
			content.setText(comment.content);
		}
	}
}
