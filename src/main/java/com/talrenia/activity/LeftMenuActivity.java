/*
 * Shows a side menu whose views all route to onClick. Any click closes the menu, and the company,
 * comments and settings items then start another screen. Company and comments both open
 * FactorySettingsActivity, while settings opens SettingsActivity.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.talrenia.R;
import com.talrenia.widget.PersonCenterItemView;

public class LeftMenuActivity extends Activity implements View.OnClickListener{
	
	PersonCenterItemView mCompany;
	PersonCenterItemView mComments;
	PersonCenterItemView mSettings;
	LinearLayout linear_first;
	View mFrontView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.left_menu);
		
		initMenuItems();
	}
	
	public void initMenuItems() {
		mCompany = (PersonCenterItemView) findViewById(R.id.person_center_company);
		mCompany.setOnClickListener(this);

		mComments = (PersonCenterItemView) findViewById(R.id.person_center_comments);
		mComments.setOnClickListener(this);
		mSettings = (PersonCenterItemView) findViewById(R.id.person_center_settings);
		mSettings.setOnClickListener(this);
		
		linear_first = (LinearLayout)findViewById(R.id.linear_first);
		linear_first.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		
		// finish runs first, so the menu closes whichever view was clicked. The identity checks
		// below then pick the screen to start, and linear_first only sets the slide-out
		// transition.
		finish();
		if (view == mCompany) {
			goCompany();
		}
		if (view == mComments) {
			goComments();
		}
		if (view == mSettings) {
			goSettings();
		}
		if(view ==linear_first){
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
		}
		
	}

	public void goCompany() {
		Intent intent = new Intent();
		intent.setClass(this,FactorySettingsActivity.class);
		startActivity(intent);
		// Only the company entry gets a custom slide transition; the other two use the default.
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);
		

	}

	public void goComments() {
		Intent intent = new Intent();
		intent.setClass(this,FactorySettingsActivity.class);
		startActivity(intent);
	}

	public void goSettings() {
		Intent intent = new Intent();
		intent.setClass(this,SettingsActivity.class);	
		startActivity(intent);
	}
	
}
