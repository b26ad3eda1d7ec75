/*
 * Builds the discovery screen with three sections (interest, most, near), each made of a title, a
 * wrapper and a ListView driven by a DiscoveryAdapter over its own list. getView inflates the
 * layout, wires the adapters, posts the user's id and coordinates to the discovery service, and
 * attaches the row click handlers. The response callback hides the loading bar, checks the
 * "result56" failure marker and appends each section's locations. Tapping a row records the visit
 * on the server and opens GeneralFeedList for that location. Each getView call builds a fresh view
 * hierarchy and sends a new request.
 */
package com.talrenia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrenia.R;
import com.talrenia.activity.GeneralFeedList;
import com.talrenia.adapter.DiscoveryAdapter;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.bean.DiscoveryEntity;
import com.talrenia.common.TalreNiaApplication;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.CommonUtil;
import com.talrenia.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryView implements DialogInterface.OnClickListener{

	private DiscoveryAdapter interestAdapter;
	private DiscoveryAdapter nearAdapter;
	private DiscoveryAdapter mostAdapter;
	private ListView interestLocationList ;
	private ListView nearLocationList;
	private ListView mostLocationList;

	private TextView interestTitle = null;
	private TextView nearTitle = null;
	private TextView mostTitle = null;
	private View interestWrapper = null;
	private View nearWrapper = null;
	private View mostWrapper = null;
	private List<DiscoveryEntity> interestDataList = null;
	private List<DiscoveryEntity> nearDataList = null,mostDataList = null;
	private LayoutInflater mInflater;
	private View rootView;
	private View mainScroll = null;
	/**
	 * Used for inflating, starting activities and the transition animation. The click handler
	 * casts it to Activity, so it must be one.
	 */
	private Context mContext;
	private ProgressBar loadingBar = null;
	private TextView hintText = null;
	
	public DiscoveryView(Context context){
		mContext = context;
		
	}
	
	public View getView(){
		// rootView and the view fields are replaced on every call, so they always refer to the
		// most recently built hierarchy.
		initView();
		return rootView;
	}
	
	private void initView(){
		mInflater = LayoutInflater.from(mContext);
		rootView = mInflater.inflate(R.layout.discovery_fragment, null);
		loadingBar = (ProgressBar)rootView.findViewById(R.id.loading_progress);
		// The loading bar and the hint are both sized from the application's portrait height minus
		// 105 dp.
		loadingBar.setBottom(TalreNiaApplication.getPortraitHeight()-CommonUtil.DipToPixels(mContext, 105));
		hintText = (TextView) rootView.findViewById(R.id.hint_text);
		hintText.setHeight(TalreNiaApplication.getPortraitHeight()-CommonUtil.DipToPixels(mContext, 105));
		mainScroll = rootView.findViewById(R.id.main_scroll);
		interestLocationList = (ListView) rootView.findViewById(R.id.interest_loc_list);
		interestTitle = (TextView) rootView.findViewById(R.id.interest_loc_text);
		interestWrapper = rootView.findViewById(R.id.interest_loc_wrapper);
		// Each data list is passed to its adapter and later filled by parseData.
		// notifyDataSetChanged then makes the appended rows visible.
		interestDataList = new ArrayList<DiscoveryEntity>();
		interestAdapter = new DiscoveryAdapter(mContext, interestDataList);
		interestLocationList.setAdapter(interestAdapter);
		
		mostLocationList = (ListView) rootView.findViewById(R.id.most_loc_list);
		mostTitle = (TextView) rootView.findViewById(R.id.most_loc_text);
		mostWrapper = rootView.findViewById(R.id.most_loc_wrapper);
		mostDataList = new ArrayList<DiscoveryEntity>();
		mostAdapter = new DiscoveryAdapter(mContext, mostDataList);
		mostLocationList.setAdapter(mostAdapter);
		
		nearLocationList = (ListView) rootView.findViewById(R.id.near_loc_list);
		nearTitle = (TextView) rootView.findViewById(R.id.near_loc_text);
		nearWrapper = rootView.findViewById(R.id.near_loc_wrapper);
		nearDataList = new ArrayList<DiscoveryEntity>();
		nearAdapter = new DiscoveryAdapter(mContext, nearDataList);
		nearLocationList.setAdapter(nearAdapter);
		
		// The request starts before the click listeners are attached. The listeners read the lists
		// only when a row is tapped, so rows added later still resolve by position.
		getDiscoveryData();
		
		String noInformationHint = "没有最新消息";
		setViewListener(interestLocationList, interestAdapter, interestDataList, noInformationHint);
		
		// The near section gets its own empty-result hint mentioning a 1500 m radius. The hint is
		// passed to the feed list as its description.
		noInformationHint = "附近1500米内没有最新消息";
		setViewListener(nearLocationList, nearAdapter, nearDataList, noInformationHint);
		
		noInformationHint = "没有最新消息";
		setViewListener(mostLocationList, mostAdapter, mostDataList, noInformationHint);
	}
	
	
	public void getDiscoveryData(){  
		JSONObject jobj = new JSONObject();  
	    try {  
	    	// The Constant values are read at the moment of the request, so they must be set
	    	// before getView runs.
	    	jobj.put("user_id", Constant.USER_ID);
	    	jobj.put("longitude", Constant.USER_LONGITUDE);
	    	jobj.put("latitude", Constant.USER_LATITUDE);
	    	
	    	fetchData("http://m.discovery-service.example:8888/discovery", jobj.toString());
	    }catch(JSONException e){  
	    	e.printStackTrace();  
	    }
	}
	
	public void fetchData(String url, String jsonString) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		// The JSON text is sent as a single "json" entry among the post parameters.
		jsonMap.put("json", jsonString);
		ResourceManager.postData(mContext, url, jsonMap,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object object) {
						// The bar is hidden on every response, whether it succeeded or failed.
						loadingBar.setVisibility(View.INVISIBLE);
						JSONObject jOb = (JSONObject) object;
						if (networkConnection(jOb)) {
							parseData(jOb);
						} 
					}
				});
	}
	
	// "result56" 为 Integer.MIN_VALUE 表示请求失败
	public boolean networkConnection(JSONObject jObj){
		// optInt returns 0 when the key is missing or not numeric, so only an explicit
		// Integer.MIN_VALUE counts as failure. On failure the hint shows the connection error and
		// the lists stay empty.
		int resultCode = jObj.optInt("result56");
		if(Integer.MIN_VALUE == resultCode){
				hintText.setText("网络连接失败");
			return false;
		}
		return true;
	}
	
	public void parseData(JSONObject json){
		// Swaps the hint for the scrolling content before filling the sections. If a section's
		// object or its "location" array is missing or empty, that section's title and wrapper
		// visibility stay as the layout set them.
		hintText.setVisibility(View.INVISIBLE);
		mainScroll.setVisibility(View.VISIBLE);
		JSONObject interestJSONObj = json.optJSONObject("interest");
		// Substituting an empty object lets the lookups below return defaults instead of throwing
		// on null.
		if (interestJSONObj == null) interestJSONObj = new JSONObject();
		String interestTitleString = interestJSONObj.optString("title");
		JSONArray interestLocationArray = interestJSONObj.optJSONArray("location");

		if(interestLocationArray != null && interestLocationArray.length() > 0) {
			interestTitle.setVisibility(View.VISIBLE);
			interestWrapper.setVisibility(View.VISIBLE);
			interestTitle.setText(interestTitleString);
			for(int i = 0; i < interestLocationArray.length(); i++) {
				JSONObject item = interestLocationArray.optJSONObject(i);
				// Each array element becomes a DiscoveryEntity appended after any existing rows.
				// The list's height is recomputed after every append.
				DiscoveryEntity de = new DiscoveryEntity(item);
				interestDataList.add(de);
				interestAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(interestLocationList);
			}
		}
		
		JSONObject mostJSONObj = json.optJSONObject("most");
		if (mostJSONObj == null) mostJSONObj = new JSONObject();
		String mostTitleString = mostJSONObj.optString("title");
		JSONArray mostLocationArray = mostJSONObj.optJSONArray("location");

		if(mostLocationArray != null && mostLocationArray.length() > 0) {
			mostTitle.setVisibility(View.VISIBLE);
			mostWrapper.setVisibility(View.VISIBLE);
			mostTitle.setText(mostTitleString);
			for(int i = 0; i < mostLocationArray.length(); i++) {
					JSONObject item = mostLocationArray.optJSONObject(i);
					DiscoveryEntity de = new DiscoveryEntity(item);
					mostDataList.add(de);
					mostAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(mostLocationList);
			}
		}
		
		JSONObject nearJSONObj = json.optJSONObject("near");
		if (nearJSONObj == null) nearJSONObj = new JSONObject();
		String nearTitleString = nearJSONObj.optString("title");
		JSONArray nearLocationArray = nearJSONObj.optJSONArray("location");

		if(nearLocationArray != null && nearLocationArray.length() > 0) {
			nearTitle.setVisibility(View.VISIBLE);
			nearWrapper.setVisibility(View.VISIBLE);
			nearTitle.setText(nearTitleString);
			for(int i = 0; i < nearLocationArray.length(); i++) {
					JSONObject item = nearLocationArray.optJSONObject(i);
					DiscoveryEntity de = new DiscoveryEntity(item);
					nearDataList.add(de);
					nearAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(nearLocationList);
			}
		}
	}
	
	/**
	 * Sizes a ListView so that all rows show at once and the list itself never scrolls. Each row
	 * is built through the adapter and measured with unspecified constraints (measure(0, 0)), and
	 * one divider is counted between each pair of rows. For example, three 100 px rows with 2 px
	 * dividers give 300 + 2 × 2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		DiscoveryAdapter listAdapter = (DiscoveryAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	public void autoRefresh(){}
	
	public void calcLongiLati(){
	}
	
	public void setViewListener(ListView locListView, final DiscoveryAdapter adapter, 
			final List<DiscoveryEntity> datalist, final String noInformationHint)
	{
		locListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The click position indexes datalist directly, so the list must stay in the same
				// order as the adapter's rows.
				DiscoveryEntity de = datalist.get(position);
				// The visit counter is bumped locally and the row redrawn before the server is
				// told about the visit.
				de.visit_number++;
				adapter.notifyDataSetChanged();
				postVisitData(de);
				// The feed list's arguments travel as a Serializable under the key "atfl".
				ArgumentToFeedList atfl = new ArgumentToFeedList();
				atfl.description = noInformationHint;
				atfl.feedType = de.feedType;
				atfl.longitude = de.longitude;
				atfl.latitude = de.latitude;
				atfl.info_type = de.info_type;
				Bundle bundle = new Bundle();
				bundle.putSerializable("atfl", atfl);
				Intent intent = new Intent();
				intent.setClass(mContext, GeneralFeedList.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
			}});
	}
	
	/**
	 * Sends the user id and the location id. The response goes through networkConnectionLoc and
	 * then to parseLocationData, whose body is empty.
	 */
	public void postVisitData(DiscoveryEntity de){  
		JSONObject jobj = new JSONObject();  
	    try {  
	    	jobj.put("user_id", Constant.USER_ID);
	    	jobj.put("location_id", de.locationId);
	    	postData("http://m.discovery-service.example:8888/locationvisit", jobj.toString());
	    }catch(JSONException e){  
	    	e.printStackTrace();  
	    }  
	}
	
	public void postData(String url, String jsonString) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json", jsonString);
		ResourceManager.postData(mContext, url, jsonMap,
				new ResourceCallback() {
					@Override
					public void GetResourceCallback(Object object) {
						JSONObject jOb = (JSONObject) object;
						if (networkConnectionLoc(jOb)) {
							parseLocationData(jOb);
						} 
					}
				});
	}
	
	/**
	 * Applies the same failure test as networkConnection but leaves the UI untouched.
	 */
	public boolean networkConnectionLoc(JSONObject jObj){
		int resultCode = jObj.optInt("result56");
		if(Integer.MIN_VALUE == resultCode){
			return false;
		}
		return true;
	}
	
	public void parseLocationData(JSONObject json){
		
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		
		
	}

}
