/*
 * Shows a newest and a hottest feed for the ArgumentToFeedList passed as the "atfl" extra, using
 * the same SocialFragment modes as FrameActivity's feed pages. initHeaderView sets up the header
 * from atfl.info_type, and MyOnPageChangeListener keeps it in step as the pager moves. Header
 * clicks drive the pager, open ComposeMessage or close the screen. atfl must be present, since
 * info_type is read without a null check.
 */
package com.talrenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrenia.R;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.fragment.SocialFragment;
import com.talrenia.widget.CustomViewPager;
import com.talrenia.widget.HeaderView;

/**
 * Two-page feed screen for one atfl: page GEN_NEW shows newest, GEN_HOT shows hottest, and header
 * labels HEADER_HOT and HEADER_NEW switch between them.
 */
public class GeneralFeedList extends FragmentActivity implements HeaderView.OnHeaderClickListener {
	private CustomViewPager mPager;
	private Fragment mFragment = null;
	private static final int GEN_NEW = 0;
	private static final int GEN_HOT = 1;
	private static final int GEN_COUNT = 2;
	private FragmentPagerAdapter pagerAdapter;
	private HeaderView mHeaderView;
	private Context mContext;
	/**
	 * Unlike FrameActivity's static atfl, this one belongs to the instance. initHeaderView and
	 * onPageSelected read it, so onCreate loads it first.
	 */
	private ArgumentToFeedList atfl = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		atfl = (ArgumentToFeedList) getIntent().getSerializableExtra("atfl");
		setContentView(R.layout.general_feed_list);
		mContext = this;
		mPager = (CustomViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		initHeaderView();
		// Selects the newest page to match the header state that initHeaderView has just set.
		mPager.setCurrentItem(GEN_NEW, false);
	}
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch(position) {
			case GEN_NEW:
				// With info_type below -3, for example -4, the labels stay hidden as in
				// initHeaderView. Otherwise, returning to the newest page shows the labels and the
				// compose button.
				if (atfl.info_type < -3) {
					mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
				} else {
					mHeaderView.setLabelWrapperVisibility(View.VISIBLE);
					mHeaderView.setHeaderRightVisibility(View.VISIBLE);
				}
				break;
			case GEN_HOT:
				mHeaderView.setLabelWrapperVisibility(View.VISIBLE);
				mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
				break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	/**
	 * Both pages are SocialFragment over the same atfl, mode 0 for GEN_NEW and mode 1 for GEN_HOT.
	 * Any other position would return the fragment built last, which GEN_COUNT rules out.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			switch(position) {
			case GEN_NEW:
				mFragment = new SocialFragment(atfl, 0);
				break;
			case GEN_HOT:
				mFragment = new SocialFragment(atfl, 1);
				break;
			}
			return mFragment;
		}
		@Override
		public int getCount() {
			return GEN_COUNT;
		}
	}	
	
	private void initHeaderView() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLabelWrapperVisibility(View.VISIBLE); // 标签标题：全部、听友、人气
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		// The compose button gets its image only for info_type 0 or more, and the labels are
		// hidden below -3. For example, 2 gets both, -2 gets labels only, and -5 gets neither.
		if (atfl.info_type >= 0) {
			mHeaderView.setHeaderRightVisibility(View.VISIBLE); // 右侧的发表动态按钮
			mHeaderView.setRightWrapperImage(R.drawable.postmsg); // 右侧的发表动态按钮的图片
		} 
		if (atfl.info_type < -3) {
				mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
		} 
		mHeaderView.setOnHeaderClickListener(this);
	}
	
	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option) {
		case HeaderView.HEADER_HOT:
			mHeaderView.switchLabel(HeaderView.HEADER_HOT);
			mPager.setCurrentItem(GEN_HOT, false);
			mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
			break;
		case HeaderView.HEADER_NEW:
			mHeaderView.switchLabel(HeaderView.HEADER_NEW);
			mPager.setCurrentItem(GEN_NEW, false);
			mHeaderView.setHeaderRightVisibility(View.VISIBLE);
			break;
		// The left wrapper is the back arrow here, unlike FrameActivity, where it opens the side menu.
		case HeaderView.HEADER_LEFT_WRAPPER:
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
			break;
		case HeaderView.HEADER_RIGHT_WRAPPER:
			Intent intent = new Intent();
			intent.setClass(mContext, ComposeMessage.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("atfl", atfl);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_bottom, android.R.anim.fade_out);
			break;
		}
	}
	
	/**
	 * Closes the screen without the fade and slide transition used by the back arrow.
	 */
	public void doBack() {
		finish();
	}
}
