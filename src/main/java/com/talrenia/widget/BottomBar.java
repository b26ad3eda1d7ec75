/*
 * A three-tab bottom bar that switches each tab between its pressed and normal icon and label
 * colour, remembers the selected index and reports selections to a listener. init inflates the
 * layout and tags each wrapper with its index in mItemList. onClick first resets the previously
 * selected tab through setNormalState, then calls setSelectedState. showIndicate shows a
 * notification badge, and clicking the third tab hides it.
 */
package com.talrenia.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrenia.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener{
	private List<LinearLayout> mItemList;
	private OnItemChangedListener onItemChangedListener;
	private Context mContext;
	private TextView mWarnTv;
	private Activity mActivity;
	/**
	 * A value of -1 means nothing is selected. Only setSelectedState writes it, together with
	 * lastButton.
	 */
	public int mSelectedState = -1;
	/**
	 * Allows showIndicate to show the badge once. The flag becomes false after the badge is shown,
	 * so later calls do nothing until the flag is set true again.
	 */
	public boolean showNotificationHint = true;
	private int lastButton = -1;
	
	public BottomBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.footbar, null);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		LinearLayout feedWrapper = (LinearLayout) contentView.findViewById(R.id.feed_fire_wrapper);
		mWarnTv = (TextView)contentView.findViewById(R.id.personal_notification);
		LinearLayout discoveryWrapper = (LinearLayout) contentView.findViewById(R.id.discovery_wrapper);
		LinearLayout meWrapper = (LinearLayout) contentView.findViewById(R.id.me_wrapper);
		feedWrapper.setOnClickListener(this);
		discoveryWrapper.setOnClickListener(this);
		meWrapper.setOnClickListener(this);
		// 标签即按钮在 mItemList 中的下标
		feedWrapper.setTag(0);
		discoveryWrapper.setTag(1);
		meWrapper.setTag(2);
		mItemList = new ArrayList<LinearLayout>();
		mItemList.add(feedWrapper);
		mItemList.add(discoveryWrapper);
		mItemList.add(meWrapper);
		addView(contentView);
	}
	public int getLastButton(){
		return lastButton;
	}
	
	/**
	 * Consumes the long click by returning true and does nothing else.
	 */
	@Override
	public boolean onLongClick(View v) {
		int flag = (Integer) v.getTag();
		return true;
	}

	@Override
	public void onClick(View v) {
		// The tag is the index assigned in init, stored as an Integer.
		int flag = (Integer) v.getTag();
		
		switch (flag) {
		case 0:
			// lastButton starts at -1, so the first click has no previous tab to reset.
			setNormalState(lastButton);
			setSelectedState(flag);
			break;
		case 1:
			setNormalState(lastButton);
			setSelectedState(flag);
			break;
		case 2:
			setNormalState(lastButton);
			setSelectedState(flag);
			// Only the third tab clears the notification badge.
			hideIndicate();
			
			break;
		}
		
	}

	public void setSelectedState(int flag) {
		// With no listener set, this call does nothing: no icon change and no stored index. Set
		// the listener before selecting a tab from code. An index of size or more skips the visual
		// change and the stored index but still notifies the listener.
		if (flag != -1 && onItemChangedListener != null) {
			int size = mItemList.size();
			if (size > flag) {
				LinearLayout v = mItemList.get(flag);
				// Disabling the selected wrapper stops it from receiving clicks, so tapping the
				// current tab again is ignored. setNormalState enables it again.
				v.setEnabled(false);
				if((Integer)(v.getTag())==0){
					setBottomButton(v,R.id.feed_fire,R.drawable.feed_fire_press,R.id.feed_fire_label, R.color.dark_green);
					
				}
				else if(1==(Integer)(v.getTag())){
					setBottomButton(v,R.id.discovery,R.drawable.discovery_press,R.id.discovery_label,R.color.dark_green);
				}
				else if(2==(Integer)(v.getTag())){
					setBottomButton(v,R.id.me,R.drawable.me_press,R.id.me_label,R.color.dark_green);
				}
				lastButton = flag;
				mSelectedState = flag;
			}
			onItemChangedListener.onItemChanged(flag);
		}
	}
	
	/**
	 * Finds the icon and label by id inside the given wrapper, then applies the drawable and the
	 * colour resource.
	 */
	private void setBottomButton(View v,
			int imageViewId,int imageSrcId,int labelViewId,int colorId){
		ImageView iv = (ImageView) v.findViewById(imageViewId);
		iv.setImageResource(imageSrcId);
		TextView label = (TextView) v.findViewById(labelViewId);
		label.setTextColor(getResources().getColor(colorId));
	}

	public int getSelectedState() {
		return mSelectedState;
	}
	
	public void setNormalState(int flag){ 
		// Ignores -1 and out-of-range indices. Unlike setSelectedState, it needs no listener and
		// notifies none.
		if(flag != -1){ 
			int size = mItemList.size(); 
			if(size > flag){ 
				LinearLayout v = mItemList.get(flag); 
				v.setEnabled(true); 
				if((Integer)(v.getTag())==0){
					setBottomButton(v,R.id.feed_fire,R.drawable.feed_fire,R.id.feed_fire_label,R.color.buttom_unpress);
				}
				else if(1==(Integer)(v.getTag())){
					setBottomButton(v,R.id.discovery,R.drawable.discovery,R.id.discovery_label,R.color.buttom_unpress);
				}
				else if(2==(Integer)(v.getTag())){
					setBottomButton(v,R.id.me,R.drawable.me,R.id.me_label,R.color.buttom_unpress);
				}
			} 
		} 
	}
	
	public void showIndicate(){
		if(showNotificationHint == true){
			mWarnTv.setVisibility(View.VISIBLE);
			showNotificationHint = false;
		}
	}
	public void hideIndicate(){
		
			mWarnTv.setVisibility(View.GONE);
		
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		onItemChangedListener = listener;
	}

	public interface OnItemChangedListener {
		public abstract void onItemChanged(int flag);
		public abstract void onLongClickItem();
	}
}
