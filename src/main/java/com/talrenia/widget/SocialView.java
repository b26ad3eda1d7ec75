/*
 * Builds a pull-to-refresh list of messages requested from a server for one feed, and keeps it in
 * step with later pulls. getView inflates the layout, computes a latitude/longitude box around the
 * stored point and sends the first request. Each server reply comes back through fetchData's
 * callback, is checked by networkConnection and merged into the shared dataList by parseData. For
 * feed type 0, the id bounds maxMessageId and minMessageId page newer or older messages.
 * autoRefresh, run when the page is shown again, adds a just-composed message and swaps in an
 * edited one from the detail screen.
 */
package com.talrenia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.activity.ComposeMessage;
import com.talrenia.activity.MsgDetail;
import com.talrenia.adapter.SocialAdapter;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.bean.MessageEntity;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also implements the dialog click listener, whose handler does nothing.
 */
public class SocialView implements OnClickListener{
	public static final int NEW_LABEL = 0;
	public static final int HOT_LABEL = 1;
	/**
	 * Sent as feed_direction: 0 for the first load, 1 for newer messages, -1 for older ones.
	 */
	private static final int INIT_MESSAGE = 0;
	private static final int MORE_NEW_MESSAGE = 1;
	private static final int MORE_OLD_MESSAGE = -1;
	public static final int FROM_MESSAGE_DETAIL = 768713;
	public static final int FROM_COMPOSE = 2123;
	/**
	 * Public and static, so any screen can set it. autoRefresh only acts when it equals
	 * FROM_MESSAGE_DETAIL.
	 */
	public static Integer backFrom = 0;

	
	private PullToRefreshListView messageListview;
	private SocialAdapter adapter;
	private LayoutInflater mInflater;
	private View rootView;
	private ProgressBar loadingProgress = null;
	private TextView hintText = null;
	private List<MessageEntity> dataList = null;
	/**
	 * The starting extremes make the first parsed message set both bounds. Until then they are
	 * sent to the server unchanged.
	 */
	private Long maxMessageId = Long.MIN_VALUE;
	private Long minMessageId = Long.MAX_VALUE;
	private int feedDirection = 0;
	/**
	 * Count of composed messages put at the top of the list by autoRefresh. They are removed on
	 * the next non-empty pull-down in feed type 0.
	 */
	private int localMessageNumber = 0;
	/**
	 * Box edges in millionths of a degree, filled by calcLoLa and sent with every request.
	 */
	private int latitudeMin = 0;
	private int latitudeMax = 0;
	private int longitudeMin = 0;
	private int longitudeMax = 0;
	private Context mContext;
	/**
	 * 0 keeps and pages the list. Any other value replaces the whole list on each reply.
	 */
	private int  feedType= 0;
	private Integer latitude = 0;
	private Integer longitude = 0;
	/**
	 * Picks the endpoint in getFeedData: below -3, from -3 to -1, or 0 and above.
	 */
	private Integer infoType=0;
	private ArgumentToFeedList atfl = null;
	/**
	 * List index of the message opened in MsgDetail, or -1 when none is pending.
	 */
	private Integer outIndex = -1;
	public SocialView(){
	}
	
	/**
	 * With a null argument, type, location and info type all stay 0.
	 */
	public SocialView(Context context, ArgumentToFeedList _atfl, int _feedType){
		mContext = context;
		if(_atfl != null){
			atfl = _atfl;
			feedType = _feedType;
			infoType = atfl.info_type;
			longitude = atfl.longitude;
			latitude = atfl.latitude;
		}
	}
	
	/**
	 * Layout must come first, because getFeedData reads dataList and the callback touches the
	 * views.
	 */
	public View getView(){
		initView();
		calcLoLa(longitude, latitude);
		getFeedData();
		return rootView;
	}
	
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		rootView = mInflater.inflate(R.layout.fragment_social, null);
		messageListview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		loadingProgress = (ProgressBar) rootView.findViewById(R.id.loading_progress);
		hintText = (TextView) rootView.findViewById(R.id.hint_text);
		dataList = new ArrayList<MessageEntity>();
		adapter = new SocialAdapter(mContext, dataList);
		messageListview.setAdapter(adapter);
		// Pulling stays off until a reply sets a mode, so no second request starts while the first
		// is in flight.
		messageListview.setMode(Mode.DISABLED);
		setViewListener();
	}
	
	public void setViewListener(){
		messageListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Bundle bundle = new Bundle();
					// Positions count one leading row before the first message, so position 1 maps
					// to dataList index 0.
					bundle.putSerializable("me", dataList.get(position -1));
					outIndex = position -1;
					Intent intent = new Intent();
					intent.setClass(mContext, MsgDetail.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);

				
			}
		});
		messageListview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				feedDirection = MORE_NEW_MESSAGE;
				getFeedData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				feedDirection = MORE_OLD_MESSAGE;
				getFeedData();
			}
		});
	}
	
	/**
	 * While the list is empty, every request is sent as a first load, whichever way the user
	 * pulled. Examples: infoType -5 goes to the notification feed, -2 to the user center, 0 to the
	 * general feed.
	 */
	public void getFeedData(){
		JSONObject jObj = new JSONObject();
		try {
			if(dataList.size() == 0){
				feedDirection = INIT_MESSAGE;
			}
			jObj.put("user_id", Constant.USER_ID);
			jObj.put("latitude_min", latitudeMin);
			jObj.put("latitude_max", latitudeMax);
			jObj.put("longitude_min", longitudeMin);
			jObj.put("longitude_max", longitudeMax);
			jObj.put("info_type", infoType);
			jObj.put("max_mid", maxMessageId);
			jObj.put("min_mid", minMessageId);
			jObj.put("feed_direction", feedDirection);
			jObj.put("feed_type", feedType);
			if(infoType < -3){
				fetchData("http://server.example:8888/notificationfeed", jObj.toString());
			} else if(infoType < 0 && infoType >= -3){
				fetchData("http://server.example:8888/usercenter", jObj.toString());
			} else {
				fetchData("http://server.example:8888/feed", jObj.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void calcLongiLati(){

	}
	
	public void fetchData(String url, String args){
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json", args);
		ResourceManager.postData(mContext, url, jsonMap, new ResourceCallback() {

			@Override
			public void GetResourceCallback(Object result) {
				// The spinner is hidden on every reply, whether or not it carries an error.
				loadingProgress.setVisibility(ProgressBar.INVISIBLE);
				JSONObject json = (JSONObject)result;
				if(networkConnection(json)){
					parseData(json);
				}
			}
		});
	}
	
	public boolean networkConnection(JSONObject jObj){
		boolean bFlag = false;
		// A result56 of Integer.MIN_VALUE marks a failed request. An empty list then shows the
		// hint text and takes pull-down, and a filled list only gets a toast, so loaded messages
		// stay visible.
		if (Integer.MIN_VALUE == jObj.optInt("result56")) {
			if(dataList.size() == 0){
				hintText.setVisibility(TextView.VISIBLE);
				hintText.setText(atfl != null ? atfl.description : "没有最新消息");
				messageListview.setMode(Mode.PULL_DOWN_TO_REFRESH);
			} else {
				Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
			messageListview.onRefreshComplete();
		} else {
			bFlag = true;
		}
		return bFlag;
	}
	
	/**
	 * An empty or missing message array shows only a toast when paging. On a first load it shows
	 * the hint and allows pull-down.
	 */
	public void parseData(JSONObject json){
		JSONArray jsonArray = json.optJSONArray("message");
		if (jsonArray == null || jsonArray.length() == 0) {
			if(feedDirection == MORE_OLD_MESSAGE){
				Toast.makeText(mContext, "没有更早消息", Toast.LENGTH_SHORT).show();
			}else if(feedDirection == MORE_NEW_MESSAGE){
				Toast.makeText(mContext, "没有最新消息", Toast.LENGTH_SHORT).show();
			} else {
				hintText.setVisibility(TextView.VISIBLE);
				hintText.setText(atfl != null ? atfl.description : "没有最新消息");
				messageListview.setMode(Mode.PULL_DOWN_TO_REFRESH);
			}
		} else {
			// Composed messages are dropped only when newer server messages actually arrived, so
			// they stay on screen after an empty pull.
			if (localMessageNumber != 0) {
				if ((feedDirection == MORE_NEW_MESSAGE) && (feedType == 0)){
					for(int idx = 0; idx < localMessageNumber; idx++){
						dataList.remove(0);
					}
					localMessageNumber = 0;
				}
			}
			if(feedType == 0){
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject item = jsonArray.optJSONObject(i);
					MessageEntity me = new MessageEntity(item);
					// The bounds grow across calls. With ids 10, 9 and 8, max becomes 10 and min
					// 8, and the next pull-up sends min_mid 8.
					if(me.messageId > maxMessageId){
						maxMessageId = me.messageId;
					}
					if(me.messageId < minMessageId){
						minMessageId = me.messageId;
					}
					// New messages are inserted at index 0 one by one, so the array's last item
					// ends up on top.
					if((feedDirection == INIT_MESSAGE) || (feedDirection == MORE_OLD_MESSAGE)) {
						dataList.add(me);
					} else {
						dataList.add(0, me);
					}
				}
			} else {
				// For other feed types, ids are not tracked and each reply replaces the list.
				dataList.clear();
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject item = jsonArray.optJSONObject(i);
					MessageEntity me = new MessageEntity(item);
						dataList.add(me);
				}
			}
			setModeHideHint();
		}
		// Runs on both branches so the adapter and the refresh header always finish, even after an
		// empty reply.
		adapter.notifyDataSetChanged();
		messageListview.onRefreshComplete();
	}
	
   /**
    * Hides the hint and chooses which pulls are allowed from the list size.
    */
   private void setModeHideHint(){ 
	hintText.setVisibility(TextView.INVISIBLE);
	if (feedType == 0){
		// Pull-up for older messages opens only at five or more items, e.g. 4 items allow
		// pull-down only.
		if(dataList.size() >= 5){
			messageListview.setMode(Mode.BOTH);
		} else {
			messageListview.setMode(Mode.PULL_DOWN_TO_REFRESH);
		}
	} else {
		messageListview.setMode(Mode.PULL_DOWN_TO_REFRESH);
	}
	
   }

   /**
    * Recomputes the box from the stored point, which does not change after construction, so the
    * box stays the same.
    */
   public void autoRefresh(){
	   calcLoLa(longitude, latitude);
		// The flag is cleared first, so the composed message is added only once.
		if(ComposeMessage.CAN_SHOW_IN_FEED && feedType == 0){
			ComposeMessage.CAN_SHOW_IN_FEED = false;
			dataList.add(0, ComposeMessage.ME);
			localMessageNumber += 1;
			adapter.notifyDataSetChanged();
			ListView mlist = messageListview.getRefreshableView() ;
			if (!mlist.isStackFromBottom()) {
	            mlist.setStackFromBottom(true);
	        }
	        mlist.setStackFromBottom(false);
	        setModeHideHint();

		}
		// On return from MsgDetail, the message that was opened is replaced by MsgDetail's copy.
		// The index is checked against the current list size, and backFrom and the index are reset
		// so this runs only once, and only on the page the message was opened from.
		if((backFrom == FROM_MESSAGE_DETAIL) && (outIndex >= 0) && (outIndex < dataList.size())){
			// Replaces the entry in place, so list positions and the id bounds stay as they were.
			dataList.set(outIndex, MsgDetail.me);
			adapter.notifyDataSetChanged();
			backFrom = -1;
			outIndex = -1;
		}
   }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	/**
	 * Degrees to radians, e.g. rad(180) gives π.
	 */
	public double rad(double d){
		return d * Math.PI / 180.0;
	}
	
	/**
	 * Inverse of rad, radians to degrees.
	 */
	public double arad(double a){
		return a * 180.0 / Math.PI;
	}
	
	// Bounding box of MAX_DIS around the given point; coordinates are in millionths of a degree.
	public void calcLoLa(int longitude,	int latitude){
		// E.g. 30000000 becomes 30.0 degrees.
		double longitude_double = longitude / 1.0e6;
		double latitude_double = latitude / 1.0e6;
		// The longitude half-width widens as latitude grows, through division by the cosine of
		// latitude.
		int longitude_min = (int)(1.0e6 * arad(rad(longitude_double) - 2 * Math.asin(  
		Math.sin( Constant.MAX_DIS / (2 * Constant.EARTH_RADIUS))/Math.cos(rad(latitude_double)))));
		int longitude_max = (int)(1.0e6 * arad(rad(longitude_double) + 2 * Math.asin(  
		Math.sin( Constant.MAX_DIS / (2 * Constant.EARTH_RADIUS))/Math.cos(rad(latitude_double)))));
		// Latitude moves by the arc angle MAX_DIS / EARTH_RADIUS in radians on each side.
		int latitude_first = (int)(1.0e6 * arad(rad(latitude_double) - Constant.MAX_DIS/Constant.EARTH_RADIUS));
		int latitude_second = (int)(1.0e6 * arad(rad(latitude_double) + Constant.MAX_DIS/Constant.EARTH_RADIUS));
		// Each pair is ordered, so min is never above max whatever sign the offsets take.
		latitudeMin = (latitude_first > latitude_second)?latitude_second:latitude_first;
		latitudeMax = (latitude_first > latitude_second)?latitude_first:latitude_second;
		longitudeMin = (longitude_min > longitude_max)?longitude_max:longitude_min;
		longitudeMax = (longitude_min > longitude_max)?longitude_min:longitude_max;
		
	}
}
