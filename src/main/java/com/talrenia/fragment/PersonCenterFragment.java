/*
 * Shows the personal center screen: a set of item views, a notification label and a bottom bar
 * indicator. On creation it binds the item views, then posts the user id and coordinates to the
 * notification endpoint. The JSON reply passes a failure check and is parsed into three
 * comma-separated id pools, which show red dots for new comments, votes and comment votes.
 * Clicking one of those three items hides its dot, copies its pool into the matching static id
 * list and sets a static clear flag that keeps the dot hidden on later replies. It then opens the
 * feed list activity with a negative type code, while other items open other feed lists or the
 * settings screen.
 */
package com.talrenia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.activity.GeneralFeedList;
import com.talrenia.activity.SettingsActivity;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constant;
import com.talrenia.widget.BottomBar;
import com.talrenia.widget.PersonCenterItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人中心Fragment
 */
public class PersonCenterFragment extends Fragment implements View.OnClickListener {

	// 发布了新话题
	PersonCenterItemView publishMessage;

	// 有人评论了你的话题
	PersonCenterItemView commentMessage;

	// 有人给你的话题投票
	PersonCenterItemView voteMessage;

	// 设置
	PersonCenterItemView settings;

	// 最新评论
	PersonCenterItemView newComment;

	// 最新投票
	PersonCenterItemView newVote;

	// 最新赞/踩
	PersonCenterItemView newCommentVote;

	/**
	 * Root view inflated in onCreateView; initView looks up every item inside it, so it must be
	 * set first.
	 */
	View mFrontView;

	/**
	 * Made visible by parseData whenever any of the three reply arrays has entries, and never
	 * hidden again in this class.
	 */
	TextView notification = null;

	// ---------message_ids推送池-----------
	public String commentMessageIdlistPool = "";
	/**
	 * Each pool holds ids joined with a trailing comma and is rebuilt by parseData only when its
	 * array has entries, so a reply with an empty or missing array leaves the old pool in place.
	 */
	public String voteMessageIdlistPool = "";
	public String commentVoteCommentIdlistPool = "";

	// ---------message_ids推送池-----------

	// ---------message_ids正式使用-----------
	// 点击了最新评论
	public static String commentMessageIdlist = "";
	// 点击了最新投票
	public static String voteMessageIdlist = "";
	// 点击了最新赞/踩
	public static String commentVoteCommentIdlist = "";
	// ---------message_ids正式使用-----------

	public static boolean commentClear = false;
	/**
	 * Because these flags are static, they outlive this fragment instance: once an item is
	 * clicked, its dot stays hidden on every later parse in the process.
	 */
	public static boolean voteClear = false;
	public static boolean commentVoteClear = false;

	/**
	 * parseData switches this bar's indicator on; the bar is passed in through the constructor.
	 */
	public BottomBar mBottomBar;

	public PersonCenterFragment(BottomBar bb) {
		mBottomBar = bb;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		mFrontView = inflater.inflate(R.layout.fragment_person_center,
		        container, false);

		// Binding the item fields must come before the request starts, because the reply handler
		// writes to them.
		initView();

		// 获取小红点提醒
		getNewNotification();

		return mFrontView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page span named after this class, pairing with the start call in
		// onResume.
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	public void getNewNotification() {
		JSONObject args = new JSONObject();
		try {
			// The body carries the user id and the stored longitude and latitude; if any put
			// throws, the request is not sent.
			args.put("user_id", Constant.USER_ID);
			args.put("longitude", Constant.USER_LONGITUDE);
			args.put("latitude", Constant.USER_LATITUDE);
			fetchData("http://m.server.example:8888/notification",
			        args.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * description 推送权限访问接口
	 * 
	 * @param url
	 *            推送接口
	 * @param args
	 *            参数
	 * 
	 * @return void
	 */
	public void fetchData(String url, String args) {
		// The whole argument JSON text goes out as one request parameter named json.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json", args);
		ResourceManager.postData(getActivity(), url, jsonMap,
		        new ResourceCallback() {
			        @Override
			        public void GetResourceCallback(Object result) {

				        // JSONAjaxCallback hands over either the parsed reply or a substitute
				        // object whose result56 field marks failure.
				        JSONObject json = (JSONObject) result;

				        if (networkConnection(json)) {
					        parseData(json);
				        }

			        }
		        });

	}

	/**
	 * 网络连接检查
	 * 
	 * @param jObj
	 * @return boolean true：连接成功，false：连接失败
	 */
	public boolean networkConnection(JSONObject jObj) {
		boolean status = false;
		// optInt returns 0 when result56 is absent and parses the numeric string the callback
		// stores on failure, so only that substitute (Integer.MIN_VALUE) shows the toast and
		// returns false.
		if (Integer.MIN_VALUE == jObj.optInt("result56")) {
			Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		else {
			status = true;
		}
		return status;

	}

	public void parseData(JSONObject json) {
		// A missing key gives null from optJSONArray, which the checks below treat like an empty
		// array.
		JSONArray countCommentJsonArray = json.optJSONArray("count_comment");
		JSONArray countVoteJsonArray = json.optJSONArray("count_vote");
		JSONArray countCommentVoteJsonArray = json
		        .optJSONArray("count_comment_vote");

		boolean haveNotification = false;
		if (countCommentJsonArray != null && countCommentJsonArray.length() > 0) {
			haveNotification = true;
			commentMessageIdlistPool = "";
			// For message ids 7 and 9, the loop builds "7,9,".
			for (int i = 0; i < countCommentJsonArray.length(); i++) {
				JSONObject item = countCommentJsonArray.optJSONObject(i);
				commentMessageIdlistPool += item.optString("message_id") + ",";
			}
			notification.setVisibility(View.VISIBLE);
			newComment.setNotificationVisibility(View.VISIBLE);
			newComment.setVisibility(View.VISIBLE);
			// The dot is shown first and hidden again if the user already opened this list, while
			// the row itself stays visible.
			if (commentClear) {

				newComment.setNotificationVisibility(View.GONE);
			}
		}

		if (countVoteJsonArray != null && countVoteJsonArray.length() > 0) {
			haveNotification = true;
			voteMessageIdlistPool = "";
			for (int i = 0; i < countVoteJsonArray.length(); i++) {
				JSONObject item = countVoteJsonArray.optJSONObject(i);
				voteMessageIdlistPool += item.optString("message_id") + ",";
			}
			notification.setVisibility(View.VISIBLE);
			newVote.setNotificationVisibility(View.VISIBLE);
			newVote.setVisibility(View.VISIBLE);
			if (voteClear) {

				newVote.setNotificationVisibility(View.GONE);
			}
		}

		if (countCommentVoteJsonArray != null && countCommentVoteJsonArray.length() > 0) {
			haveNotification = true;
			commentVoteCommentIdlistPool = "";
			for (int i = 0; i < countCommentVoteJsonArray.length(); i++) {
				JSONObject item = countCommentVoteJsonArray.optJSONObject(i);
				// Unlike the two blocks above, this pool collects comment_id values.
				commentVoteCommentIdlistPool += item.optString("comment_id")
				        + ",";
			}
			notification.setVisibility(View.VISIBLE);
			newCommentVote.setNotificationVisibility(View.VISIBLE);
			newCommentVote.setVisibility(View.VISIBLE);
			if (commentVoteClear) {
				newCommentVote.setNotificationVisibility(View.GONE);
			}
		}

		// The bottom bar indicator is only ever switched on here, whatever the clear flags say.
		if (haveNotification) {
			mBottomBar.showIndicate();
		}

	}

	/**
	 * 初始化界面
	 */
	public void initView() {

		newComment = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.new_comment);
		// Each clickable item routes to this fragment's onClick, which tells the items apart by
		// reference.
		newComment.setOnClickListener(this);

		newVote = (PersonCenterItemView) mFrontView.findViewById(R.id.new_vote);
		newVote.setOnClickListener(this);

		newCommentVote = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.new_comment_vote);
		newCommentVote.setOnClickListener(this);

		notification = (TextView) mFrontView.findViewById(R.id.notification);

		publishMessage = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.publish_message);
		publishMessage.setOnClickListener(this);

		commentMessage = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.comment_message);
		commentMessage.setOnClickListener(this);

		voteMessage = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.vote_message);
		voteMessage.setOnClickListener(this);

		settings = (PersonCenterItemView) mFrontView
		        .findViewById(R.id.person_center_settings);
		settings.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and any view not listed, including the settings item,
		// falls through to goSettings.
		if (v == publishMessage) {
			goUserCenter(-1);
		}
		else if (v == commentMessage) {
			goUserCenter(-2);
		}
		else if (v == voteMessage) {
			goUserCenter(-3);
		}
		else if (v == newComment) {
			newComment.setNotificationVisibility(View.GONE);
			// The pool is published to the static list before the feed opens, and the clear flag
			// keeps this dot hidden on later replies.
			commentMessageIdlist = commentMessageIdlistPool;
			commentClear = true;
			goUserCenter(-4);
		}
		else if (v == newVote) {
			newVote.setNotificationVisibility(View.GONE);
			voteMessageIdlist = voteMessageIdlistPool;
			voteClear = true;
			goUserCenter(-5);
		}
		else if (v == newCommentVote) {
			newCommentVote.setNotificationVisibility(View.GONE);
			commentVoteCommentIdlist = commentVoteCommentIdlistPool;
			commentVoteClear = true;
			goUserCenter(-6);
		}
		else {
			goSettings();
		}

	}

	/**
	 * 前往用户当前消息
	 * 
	 * @param type
	 *            跳转的类型
	 *            -1 我发表过的内容
	 *            -2 那些人回复了我的内容
	 *            -3 那些人给我的内容投了票
	 *            -4 新评论
	 *            -5 新投票
	 *            -6最新赞踩
	 * 
	 */
	public void goUserCenter(int type) {

		ArgumentToFeedList atfl = new ArgumentToFeedList();
		// Codes -1 to -6 each pick an empty-list description, and any other value leaves the
		// description at its default.
		switch (type) {
			case -1:
				atfl.description = "没有发布信息";
				break;
			case -2:
				atfl.description = "没有评论信息";
				break;
			case -3:
				atfl.description = "没有赞/踩信息";
				break;
			case -4:
				atfl.description = "没有最新的评论";
				break;
			case -5:
				atfl.description = "没有最新的赞/踩";
				break;
			case -6:
				atfl.description = "没有最新的赞/踩你的评论";
				break;
			default:
				break;
		}

		// Feed type and coordinates are always zero here, while info_type carries the negative
		// code, for example -4 for the new-comments list.
		atfl.feedType = 0;
		atfl.longitude = 0;
		atfl.latitude = 0;
		atfl.info_type = type;

		Bundle bundle = new Bundle();
		// Stored under the key atfl, the same key SocialHotFragment reads from its arguments.
		bundle.putSerializable("atfl", atfl);

		Intent intent = new Intent();
		intent.setClass(getActivity(), GeneralFeedList.class);

		intent.putExtras(bundle);
		getActivity().startActivity(intent);
		// Slides the new screen in from the right while the current one fades out.
		getActivity().overridePendingTransition(R.anim.in_from_right,
		        android.R.anim.fade_out);
	}

	/**
	 * 前往设置
	 */
	public void goSettings() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), SettingsActivity.class);
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.in_from_right,
		        android.R.anim.fade_out);
	}

}
