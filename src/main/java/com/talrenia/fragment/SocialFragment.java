/*
 * Hosts a SocialView built from an ArgumentToFeedList and a feed type kept in the fragment's
 * arguments. It reports page time to Umeng analytics and refreshes the list on every resume.
 */
package com.talrenia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.utils.Trace;
import com.talrenia.widget.SocialView;
import com.umeng.analytics.MobclickAgent;

/**
 * 最新、最热消息列表的fragment，feedType 0为最新，1为最热
 */
public class SocialFragment extends Fragment {

	private SocialView sView;

	/** For the system, which rebuilds the fragment with its saved arguments. */
	public SocialFragment() {
	}

	/**
	 * The values go into the arguments Bundle, not fields, so they are still there when the system
	 * rebuilds the fragment through the empty constructor.
	 */
	public SocialFragment(ArgumentToFeedList _atfl, int _feedType) {
		Bundle args = new Bundle();
		args.putSerializable("atfl", _atfl);
		args.putInt("feedType", _feedType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		Trace.i("sky", "onCreateView");
		Bundle args = getArguments();
		// A new SocialView is built from the arguments each time the view is created.
		sView = new SocialView(getActivity(), (ArgumentToFeedList) args.getSerializable("atfl"), args.getInt("feedType"));
		return sView.getView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume follows onCreateView in the fragment lifecycle, so sView is already set when
		// autoRefresh runs below.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());

		// 显示刚发表的消息，以及在详情页里改变了的消息
		sView.autoRefresh();
	}

}
