/*
 * Hosts a SocialView for one hot-list feed described by an ArgumentToFeedList. The argument is
 * kept in the fragment's arguments bundle, so onCreateView can read it back even after the system
 * rebuilds the fragment through the empty constructor.
 */
package com.talrenia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.common.TalreNiaApplication;
import com.talrenia.utils.Trace;
import com.talrenia.widget.SocialView;
import com.umeng.analytics.MobclickAgent;

/**
 * 最热榜里的fragment
 * 
 */
public class SocialHotFragment extends Fragment {

	private SocialView sView;
	private ArgumentToFeedList atfl = null;

	/** For the system, which rebuilds the fragment with its saved arguments. */
	public SocialHotFragment() {
	}

	/**
	 * setArguments, not just the field, is what lets a rebuilt fragment recover the argument.
	 */
	public SocialHotFragment(ArgumentToFeedList _atfl) {
		atfl = _atfl;
		Bundle args = new Bundle();
		args.putSerializable("atfl", _atfl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		Trace.i("sky", "onCreateView");
		View view = null;

		// Without a container, the base class result is returned and no SocialView is created, so
		// sView stays unset.
		if (container == null) {
			// No container to attach to, so no view hierarchy is built
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		else {

			atfl = (ArgumentToFeedList) getArguments().getSerializable("atfl");
			// The view tree comes from SocialView rather than a layout resource.
			sView = new SocialView(getActivity(), atfl, 1);
			view = sView.getView();
		}

		return view;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Any message delivered here triggers an automatic refresh, so sView must already
			// exist by then.
			sView.autoRefresh();
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Trace.i("sky", "on activity created");
	}

	public void initUI() {

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(this.getClass().getSimpleName());

		Trace.i("sky", "onResume");

		TalreNiaApplication.getPortraitWidth();

	}

}
