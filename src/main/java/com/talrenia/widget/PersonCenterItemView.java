/*
 * Shows one row of a personal-center list: it inflates a layout, sets its left and right text from
 * the tv_person_item_left and tv_person_item_right XML attributes, and paints a white background.
 * A notification view in the row can then be shown or hidden through setNotificationVisibility.
 * The class implements OnClickListener, but its handler is empty and is not registered on any
 * child here.
 */
package com.talrenia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrenia.R;

public class PersonCenterItemView extends RelativeLayout implements View.OnClickListener{

	private TextView mLeftTextView;
	private TextView mRightTextView;
	private TextView notification;
	
	
	@SuppressLint("NewApi")
	public PersonCenterItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public PersonCenterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		// A missing attribute gives null, which shows as empty text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PersonCenterItemView, 0, 0);
		// Both strings are read before recycle, because a TypedArray must not be used after it is
		// recycled.
		final String left = a.getString(R.styleable.PersonCenterItemView_tv_person_item_left);
		final String right = a.getString(R.styleable.PersonCenterItemView_tv_person_item_right);
		a.recycle();
		// Attaching to this lets findViewById on this view reach the row's children.
		LayoutInflater.from(context).inflate(R.layout.person_center_item_view, this, true);
		mLeftTextView = (TextView) findViewById(R.id.tv_person_item_left);
		mLeftTextView.setText(left);
		mRightTextView = (TextView) findViewById(R.id.tv_person_item_right);
		mRightTextView.setText(right);
		notification = (TextView) findViewById(R.id.notification);
		
		this.setBackgroundColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; getView-style setup is not needed because the view is
	 * cached in initView.
	 */
	public void setNotificationVisibility(int visibility) {
		this.notification.setVisibility(visibility);
	}

}
