/*
 * Manages a pull-to-refresh list of hot messages but is not a View itself; callers take its root
 * from getView. getView inflates the layout, fills the list from Constants.getHotMessageList,
 * makes item taps open MsgDetail with the tapped entity, and makes both pull gestures call
 * requestMoreData. requestMoreData posts a fixed request through ResourceManager, and its callback
 * inserts the returned messages at the top of dataList and ends the refresh. getView must run
 * before autoRefresh or requestMoreData, because the list and adapter are created there.
 */
package com.talrenia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.activity.MsgDetail;
import com.talrenia.adapter.SocialAdapter;
import com.talrenia.bean.MessageEntity;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialHotView implements DialogInterface.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View mRootView;
	private PullToRefreshListView mLvMessages;
	/**
	 * This list is given to the adapter; requestMoreData adds to it and then calls
	 * notifyDataSetChanged so the rows update.
	 */
	private List<MessageEntity> dataList = null;
	private SocialAdapter adapter;

	public SocialHotView(Context context) {
		mContext = context;
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so whoever calls getView must attach the returned root.
		mRootView = mInflater.inflate(R.layout.fragment_social, null);
		mLvMessages = (PullToRefreshListView) mRootView
				.findViewById(R.id.pull_refresh_list);
		// The list's data is in from the start, so the loading spinner is hidden at once.
		mRootView.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);

		dataList = Constants.getHotMessageList();
		adapter = new SocialAdapter(mContext, dataList);
		mLvMessages.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		mLvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, MsgDetail.class);
				// The list's header row comes before the data, as in SocialView.
				intent.putExtra("me", dataList.get(position - 1));
				mContext.startActivity(intent);
			}
		});
		// Pulling in either direction fetches newer messages
		mLvMessages.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestMoreData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestMoreData();
			}
		});
	}

	public void addHeaderOrTail() {
	}

	public void requestMoreData() {
			String url = "http://203.0.113.13/getNewMessagesByFactory.do";
			Map<String, Object> map = new HashMap<String, Object>();
			// The request parameters are fixed and do not depend on what the list already holds.
			map.put("factory_id", 1);
			map.put("mark", 2);
			ResourceManager.postData(mContext, url, map, new ResourceCallback() {
				@Override
				public void GetResourceCallback(Object result) {
					JSONObject json = (JSONObject) result;
					JSONArray jsonArray = json.optJSONArray("messages");
					// optInt returns 0 when the key is missing, so only a null messages array or a
					// result56 of exactly Integer.MIN_VALUE leads to the else branch.
					if (Integer.MIN_VALUE != json.optInt("result56") && jsonArray != null) {
						// New messages go to the top of the list
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.optJSONObject(i);
							MessageEntity me = new MessageEntity(item);
							// Inserting each item at index 0 reverses the array order: messages
							// [a, b, c] make the list begin c, b, a.
							dataList.add(0, me);
						}
						adapter.notifyDataSetChanged();
						mLvMessages.onRefreshComplete();
					} else {
						// On failure the list is unchanged and a short toast is shown.
						Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT)
								.show();
						// onRefreshComplete runs on both branches, so the pull indicator is
						// cleared whatever the response.
						mLvMessages.onRefreshComplete();
					}
				}
			});
	}

	/**
	 * Requires getView to have run first, otherwise mLvMessages is still null.
	 */
	public void autoRefresh() {
		this.mLvMessages.setRefreshing(true);

	}

	public void onClick(View v) {
	}

	/**
	 * Each call runs initView again, inflating a new root and replacing the list, adapter and
	 * dataList.
	 */
	public View getView() {
		initView();
		return mRootView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
