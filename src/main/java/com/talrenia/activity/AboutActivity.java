/*
 * Shows a static about screen whose header carries only a back button and a title. Tapping back
 * closes the screen with a slide-out animation. onResume and onPause report the page's start and
 * end to MobclickAgent under the activity's local class name.
 */
package com.talrenia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrenia.R;
import com.talrenia.widget.HeaderView;
import com.talrenia.widget.HeaderView.OnHeaderClickListener;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends FragmentActivity implements OnHeaderClickListener{

	/**
	 * Header bar from the layout; its clicks come back to OnHeaderClick because onCreate registers
	 * this activity as the listener.
	 */
	private HeaderView mHeaderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		mHeaderView = (HeaderView) this.findViewById(R.id.header_about);
		mHeaderView.setHeaderRightVisibility(View.GONE);
		mHeaderView.setOnHeaderClickListener(this);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setHeaderTitle(R.string.title_about);
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
	}
	
	public void onResume(){
		super.onResume();
		// The same local class name goes to onPageStart here and to onPageEnd in onPause, so each
		// visit is reported as one page from start to end.
		MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option){
		case HeaderView.HEADER_LEFT_WRAPPER:// 返回
			// The left wrapper is the header's back button. The exit animation is set right after
			// finish so it applies to this activity's closing.
			finish();
			//设置过渡动画
	    	overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_right);
			break;
		}
		
	}

}
