/*
 * Hosts the main screen, a four-page pager holding a newest feed, a discovery page, a personal
 * page and a hottest feed, driven by a bottom bar and a header. The bottom bar and the header's
 * hot and new labels both move the pager. They share hotNew, so returning to the first tab lands
 * on whichever feed was chosen last. Each page change reconfigures the header through
 * MyOnPageChangeListener. On stop or on exit, the unread comment and vote id lists held statically
 * in PersonCenterFragment are posted, and parseData empties them from the reply.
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
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.fragment.DiscoveryFragment;
import com.talrenia.fragment.PersonCenterFragment;
import com.talrenia.fragment.SocialFragment;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.service.UpdateManager;
import com.talrenia.utils.Constant;
import com.talrenia.widget.BottomBar;
import com.talrenia.widget.CustomViewPager;
import com.talrenia.widget.HeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FrameActivity extends FragmentActivity implements HeaderView.OnHeaderClickListener {
	private CustomViewPager mPager;
	private Fragment mFragment;
	private FragmentPagerAdapter pagerAdapter;
	private HeaderView mHeaderView;
	private BottomBar mBottomBar;
	private Context mContext;
	/**
	 * Written only by the header's hot and new labels; read by the bottom bar's tab 0 handler to
	 * choose page 0 or page 3.
	 */
	private int hotNew = 0;/*0表示最新，1表示最热*/
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate from the "atfl"
	 * extra. It is null when the intent carries no such extra, and it is handed to both feed
	 * fragments and to ComposeMessage.
	 */
	private static ArgumentToFeedList atfl = null;
	/** 按两次退出计数 */
	private int countBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setAutoLocation(true);        //地理位置打开 
		MobclickAgent.setSessionContinueMillis(1000); //session打开时间
		MobclickAgent.updateOnlineConfig(this);
		atfl = (ArgumentToFeedList) getIntent().getSerializableExtra("atfl");
		setContentView(R.layout.activity_frame);
		mContext = this;
		mPager = (CustomViewPager) findViewById(R.id.pager);
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		initHeaderView();
		initBottomBar();
		checkUpdate();
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		// The TelephonyManager device id becomes the user id shared through Constant.USER_ID.
		Constant.USER_ID = tm.getDeviceId(); 
	}
	
	/**
	 * Skips super and writes nothing, so neither the pager nor its fragments save any state here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Page 3 is the hottest feed (SocialFragment mode 1) and has no bottom tab of its own. It is
	 * reached through hotNew or the hot label.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The result goes through the shared mFragment field, so a position outside 0–3 would
			// return whatever was built last; getCount keeps positions within range.
			switch(position) {
			case 0:
				mFragment = new SocialFragment(atfl, 0);
				break;
			case 1:
				mFragment = new DiscoveryFragment();
				break;
			case 2:
				mFragment = new PersonCenterFragment(mBottomBar);
				break;
			case 3:
				mFragment = new SocialFragment(atfl, 1);
				break;
			}
			return mFragment;
		}
		@Override
		public int getCount() {
			return 4;
		}
	}	
	public void initBottomBar() {
		mBottomBar = (BottomBar) findViewById(R.id.bottom_bar);
		mBottomBar.setActivity(this);
		mBottomBar.setOnItemChangedListener(new BottomBar.OnItemChangedListener() {
			@Override
			public void onLongClickItem() {
			}
			
			@Override
			public void onItemChanged(int index) {
				// Tab 0 stands for both feeds. With hotNew set to 1 after tapping the hot label,
				// it returns to page 3 instead of page 0. Tabs 1 and 2 map to the same page
				// numbers.
				if (index == 0) {
					if (hotNew == 0) {
						mPager.setCurrentItem(0, false);
					} else {
						mPager.setCurrentItem(3, false);
					}
				} else {
					mPager.setCurrentItem(index, false);
				}
			}
		});
		mBottomBar.setSelectedState(0);
	}
	
	/**
	 * Both feed pages show the label wrapper, only the newest feed shows the compose button, and
	 * pages 1 and 2 hide both and show a fixed title.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			switch(position) {
			case 0:
				mHeaderView.setLabelWrapperVisibility(View.VISIBLE);
				mHeaderView.setHeaderRightVisibility(View.VISIBLE);
				break;
			case 1:
				mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
				mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
				mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
				mHeaderView.setHeaderTitle("发现");
				break;
			case 2:
				mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
				mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
				mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
				mHeaderView.setHeaderTitle("我");
				break;
			case 3:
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
	private void initHeaderView() {
		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setLabelWrapperVisibility(View.VISIBLE); // 标签标题，全部、听友、人气
		mHeaderView.setHeaderRightVisibility(View.VISIBLE); // 右侧的发表动态按钮
		mHeaderView.setRightWrapperImage(R.drawable.postmsg); // 右侧的发表动态按钮的图片
		mHeaderView.setHeaderLeftVisibility(View.INVISIBLE); // 左侧按钮
		mHeaderView.setOnHeaderClickListener(this);
	}
	
	/**
	 * HEADER_HOT and HEADER_NEW switch between hottest and newest and keep hotNew in step for the
	 * bottom bar; the right wrapper opens the compose screen with atfl; the left one the side menu.
	 */
	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option) {
		case HeaderView.HEADER_HOT:
			mHeaderView.switchLabel(HeaderView.HEADER_HOT);
			hotNew = 1;
			mPager.setCurrentItem(3, false);
			// Only the newest feed offers the compose button, so it is hidden here and shown again
			// under HEADER_NEW.
			mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
			break;
		case HeaderView.HEADER_NEW:
			mHeaderView.switchLabel(HeaderView.HEADER_NEW);
			hotNew = 0;
			mPager.setCurrentItem(0, false);
			mHeaderView.setHeaderRightVisibility(View.VISIBLE);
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
		case HeaderView.HEADER_LEFT_WRAPPER:
			Intent i = new Intent(this, LeftMenuActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);

			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		clearNewNotification();
	}
	
	/**
	 * When any of the three id lists is set, they are packed under the keys comment, vote and
	 * vote_comment and posted through fetchData. The reply arrives asynchronously in parseData.
	 * This runs on every onStop, not only on exit.
	 */
	public void clearNewNotification() {
		if (PersonCenterFragment.commentMessageIdlist != "" || PersonCenterFragment.voteMessageIdlist != ""
				|| PersonCenterFragment.commentVoteCommentIdlist != "") /*说明有新提醒*/{
			JSONObject args = new JSONObject();
			try {
				args.put("comment", PersonCenterFragment.commentMessageIdlist);
				args.put("vote", PersonCenterFragment.voteMessageIdlist);
				args.put("vote_comment", PersonCenterFragment.commentVoteCommentIdlist);
				fetchData("http://m.app.example:8888/notificationclear", args.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 抓取资源
	 * @param args 参数数组
	 */
	public void fetchData(String url, String args) {
		// The JSON text travels as a single form field named json. The reply is cast to JSONObject
		// and handed to parseData only when networkConnection accepts it.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json", args);
		ResourceManager.postData(mContext, url, jsonMap, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object result) {
				JSONObject json = (JSONObject) result;
				if (networkConnection(json)) {
					parseData(json);
				}
			}
		});
	}
	
	public boolean networkConnection(JSONObject jObj) {
		// optInt yields 0 when "result56" is missing or not a number, so this returns false only
		// when the reply holds exactly Integer.MIN_VALUE there.
		return Integer.MIN_VALUE != jObj.optInt("result56");
	}
	
	/**
	 * A status of zero or more, including a missing field since optInt then gives 0, empties the
	 * matching list and resets its clear flag. A negative status such as -1 leaves that list to be
	 * posted again on the next stop.
	 */
	public void parseData(JSONObject json) {
		
		int countCommentJsonArray = json.optInt("comment_status");
		int countVoteJsonArray = json.optInt("vote_status");
		int countCommentVoteJsonArray = json.optInt("vote_comment_status");
		if (countCommentJsonArray >= 0) {
			PersonCenterFragment.commentMessageIdlist = "";
			PersonCenterFragment.commentClear = false;
		}
		if (countVoteJsonArray >= 0) {
			PersonCenterFragment.voteMessageIdlist = "";
			PersonCenterFragment.voteClear = false;
		}
		if (countCommentVoteJsonArray >= 0) {
			PersonCenterFragment.commentVoteCommentIdlist = "";
			PersonCenterFragment.commentVoteClear = false;
		}
	}
	
	
	/**
	 * The first back press shows a toast and raises countBack. Nothing here resets it, so every
	 * later back press clears notifications and finishes. The back key returns false either way;
	 * other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (countBack == 0) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				countBack += 1;
			} else {
				clearNewNotification();
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public void doBack() {
		finish();
	}
	 public void checkUpdate(){
	    	// A forced update finishes this screen; nothing runs after the check.
	    	UpdateManager.checkUpdateAuto(this, new UpdateManager.OnForceUpdateListener() {
				@Override
				public void onForceUpdate() {
					finish();
				}
			}, new UpdateManager.CheckUpListener() {
				@Override
				public void afterCheck() {
				}
				  });
	  	  }
}
