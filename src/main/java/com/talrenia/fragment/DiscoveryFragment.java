/*
 * Hosts a DiscoveryView and reports this page's visible time to Umeng analytics. The page starts
 * in onResume and ends in onPause, under the class's simple name.
 */
package com.talrenia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrenia.widget.DiscoveryView;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现页的fragment
 */
public class DiscoveryFragment extends Fragment {

	private DiscoveryView dView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {

		// A new DiscoveryView is built each time the fragment's view is created.
		dView = new DiscoveryView(getActivity());
		return dView.getView();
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
	}

}
