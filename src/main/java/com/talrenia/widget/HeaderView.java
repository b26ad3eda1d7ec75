/*
 * Builds a title bar with clickable left and right areas, left and right text, a centre title and
 * a pair of "new" and "hot" tabs, and reports taps on these as integer codes to one registered
 * listener. The constructors inflate the layout, cache the child views, make this view the click
 * handler for six of them, then call initLabels so the "new" tab starts selected. onClick only
 * reports a code and never calls switchLabel, so the caller decides whether to restyle the tabs.
 * The remaining setters pass values straight to the cached child views.
 */
package com.talrenia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrenia.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * The int argument is one of the HEADER_* codes; onClick here only sends LEFT_WRAPPER,
	 * RIGHT_WRAPPER, NEW, HOT, LEFT_TEXT and RIGHT_TEXT.
	 */
	public interface OnHeaderClickListener {
		public void OnHeaderClick(View view, int label);
	}

private TextView mLeftTextView;
	
	private LinearLayout labelWrapper;
	private TextView mTitleView;
	private TextView mRightTextView;
	
	/**
	 * Codes passed to OnHeaderClick; HEADER_HOT and HEADER_NEW also serve as the values of
	 * currentLabel.
	 */
	public static final int HEADER_LEFT = 0;
	public static final int HEADER_RIGHT = 1;
	public static final int HEADER_HOT = 2;
	public static final int HEADER_NEW = 3;
	public static final int HEADER_RIGHT_TEXT = 4;
	public static final int HEADER_LEFT_TEXT = 5;
	public static final int HEADER_LEFT_WRAPPER = 6;
	public static final int HEADER_RIGHT_WRAPPER = 7;
	
	private LinearLayout leftWrapper;
	private LinearLayout rightWrapper;
	private OnHeaderClickListener mHeaderClickListener;
	private TextView mHotView;
	private TextView mNewView;
	
	/**
	 * Tab currently styled as selected; initLabels sets it to HEADER_NEW, and switchLabel stores
	 * whatever code it is given.
	 */
	private int currentLabel;

	@SuppressLint("NewApi")
	public HeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	/**
	 * The layout must be inflated before any findViewById call, and initLabels must come last
	 * because it styles mNewView and mHotView.
	 */
	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
		a.recycle();
		// attachToRoot is true, so the inflated children become children of this view and the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
		mTitleView = (TextView) findViewById(R.id.header_title);
		mLeftTextView = (TextView) findViewById(R.id.header_left_text);
		mLeftTextView.setOnClickListener(this);
		mRightTextView = (TextView) findViewById(R.id.header_right_text);
		mRightTextView.setOnClickListener(this);
		mHotView = (TextView) findViewById(R.id.header_hot_label);
		mHotView.setOnClickListener(this);
		mNewView = (TextView) findViewById(R.id.header_new_label);
		mNewView.setOnClickListener(this);
		labelWrapper = (LinearLayout)findViewById(R.id.labels_wrapper);
		leftWrapper = (LinearLayout) findViewById(R.id.header_left_wrapper);
		leftWrapper.setOnClickListener(this);
		rightWrapper = (LinearLayout) findViewById(R.id.header_right_wrapper);
		rightWrapper.setOnClickListener(this);
		this.setBackgroundColor(getResources().getColor(R.color.dark_green));
		initLabels();
	}
	
	/**
	 * Forces the "new" tab to look selected whatever currentLabel was, unlike switchLabel, which
	 * does nothing when the label is unchanged.
	 */
	public void initLabels() {
		currentLabel = HEADER_NEW;
		this.mNewView.setBackgroundResource(R.drawable.header_new_label_on);
		this.mNewView.setTextColor(getResources().getColor(R.color.dark_green));
		this.mHotView.setBackgroundResource(R.drawable.header_hot_label_off);
		this.mHotView.setTextColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Any code other than HEADER_HOT styles "new" as selected. For example, from HOT,
	 * switchLabel(HEADER_LEFT) shows "new" as on but stores 0, so a later switchLabel(HEADER_NEW)
	 * restyles again because 0 != 3.
	 */
	public void switchLabel(int nextLabel) {
		if(currentLabel != nextLabel)  {
			if(nextLabel == HEADER_HOT) {
				this.mNewView.setBackgroundResource(R.drawable.header_new_label_off);
				this.mNewView.setTextColor(getResources().getColor(R.color.white));
				this.mHotView.setBackgroundResource(R.drawable.header_hot_label_on);
				this.mHotView.setTextColor(getResources().getColor(R.color.dark_green));
			} else {
				this.mNewView.setBackgroundResource(R.drawable.header_new_label_on);
				this.mNewView.setTextColor(getResources().getColor(R.color.dark_green));
				this.mHotView.setBackgroundResource(R.drawable.header_hot_label_off);
				this.mHotView.setTextColor(getResources().getColor(R.color.white));
			}	
			currentLabel = nextLabel;
		}
	}
	
	/**
	 * Looks the image up on every call; rid must be a drawable resource id.
	 */
	public void setLeftWrapperImage(int rid) {
		ImageView img = (ImageView) this.findViewById(R.id.header_left_image);
		img.setImageResource(rid);
	}
	
	public void setRightWrapperImage(int rid) {
		ImageView img = (ImageView) this.findViewById(R.id.header_right_image);
		img.setImageResource(rid);
	}
	
	
	
	@Override
	public void onClick(View view) {
		// Without a listener, taps are dropped.
		if(mHeaderClickListener == null)
			return;
		// Each registered child id maps to exactly one code; any other id matches no case and
		// reports nothing.
		switch(view.getId()) {
			case R.id.header_left_wrapper:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_LEFT_WRAPPER);
				break;

			case R.id.header_right_wrapper:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_RIGHT_WRAPPER);
				break;

			case R.id.header_new_label:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_NEW);
				break;

			case R.id.header_hot_label:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_HOT);
				break;
			case R.id.header_left_text:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_LEFT_TEXT);
				break;
			case R.id.header_right_text:
				mHeaderClickListener.OnHeaderClick(view, HeaderView.HEADER_RIGHT_TEXT);
				break;
		}
	}
	
	/**
	 * visibility takes View.VISIBLE, INVISIBLE or GONE, as in the other visibility setters.
	 */
	public void setLabelWrapperVisibility(int visibility) {
		this.labelWrapper.setVisibility(visibility);
	}
	
	public void setHeaderRightVisibility(int visibility){
		rightWrapper.setVisibility(visibility);
	}
	public void setHeaderLeftVisibility(int visibility) {
		this.leftWrapper.setVisibility(visibility);
	}
	
	public void setHeaderTitleVisibility(int visibility){
		mTitleView.setVisibility(visibility);
	}
	
	public void setHeaderRightTextViewVisibility(int visibility){
		mRightTextView.setVisibility(visibility);
	}
	
	public void setHeaderRightText(String strText){
		mRightTextView.setText(strText);
	}
	
	
	public void setHeaderLeftTextViewVisibility(int visibility){
		mLeftTextView.setVisibility(visibility);
	}
	
	public void setHeaderRightText(int resid){
		mRightTextView.setText(resid);
	}
	
	public void setHeaderRightText(CharSequence text){
		mRightTextView.setText(text);
	}
	
	/**
	 * A disabled view does not fire its click listener on touch, so HEADER_RIGHT_TEXT stops being
	 * reported while this is false.
	 */
	public void setHeaderRightEnable(boolean isEnable){
		mRightTextView.setEnabled(isEnable);
	}
	
	public void setHeaderTitle(int resid){
		mTitleView.setText(resid);
	}
	
	public void setHeaderTitle(CharSequence text){
		mTitleView.setText(text);
	}
	
	/**
	 * Reads the right text view's visibility, not that of rightWrapper, which
	 * setHeaderRightVisibility changes.
	 */
	public int getHeaderRightVisibility() {
		return mRightTextView.getVisibility();
	}
	
	/**
	 * Only one listener is held; a new call replaces the old one, and null silences every tap
	 * through the check in onClick.
	 */
	public void setOnHeaderClickListener(OnHeaderClickListener listener) {
		this.mHeaderClickListener = listener;
	}
	
}
