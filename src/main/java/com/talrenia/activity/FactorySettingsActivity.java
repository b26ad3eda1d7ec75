/*
 * Shows the companies returned by the server and opens a feed of messages near the one tapped.
 * onCreate binds an ArrayAdapter to nameList and calls getFactoryData, which posts the user id.
 * The reply callback checks for the failure marker, and parseData then refills dataList and
 * nameList side by side, so one row position indexes both lists. onItemClick turns the chosen
 * company's coordinates into an ArgumentToFeedList and starts GeneralFeedList with it.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.bean.FactoryBean;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.Constant;
import com.talrenia.widget.HeaderView;
import com.talrenia.widget.HeaderView.OnHeaderClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司列表，点击一个公司打开它附近的消息
 */
public class FactorySettingsActivity extends Activity implements OnHeaderClickListener, AdapterView.OnItemClickListener {

	private HeaderView mHeaderView;
	private ListView mLvFactories;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Same length and order as nameList: the adapter shows nameList, and onItemClick reads this
	 * list at the same position.
	 */
	private ArrayList<FactoryBean> dataList = new ArrayList<FactoryBean>();
	private ArrayList<String> nameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.factory_settings);

		mHeaderView = (HeaderView) findViewById(R.id.header);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
		mHeaderView.setHeaderTitle("公司");
		mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
		mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
		mHeaderView.setOnHeaderClickListener(this);

		mLvFactories = (ListView) findViewById(R.id.lv_factories);
		// The adapter wraps nameList itself, so parseData changes that list in place and only
		// needs notifyDataSetChanged, with no new adapter.
		adapter = new ArrayAdapter<String>(this, R.layout.factory_item, R.id.tv_factory, nameList);
		mLvFactories.setAdapter(adapter);
		mLvFactories.setOnItemClickListener(this);

		// The list stays empty until the reply arrives; a failed request leaves it empty.
		getFactoryData();
	}

	public void getFactoryData() {
		JSONObject args = new JSONObject();
		try {
			args.put("user_id", Constant.USER_ID);
			// The body is a JSON string that holds only user_id.
			postData("http://m.app.example:8888/factory", args.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postData(String url, String args) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("json", args);
		ResourceManager.postData(this, url, jsonMap, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object result) {
				JSONObject json = (JSONObject) result;
				if (networkConnection(json)) {
					parseData(json);
				}
			}
		});
	}

	// Integer.MIN_VALUE in "result56" marks a failed request
	public boolean networkConnection(JSONObject jObj) {
		boolean flag = true;
		// optInt gives 0 when the key is missing, so any reply without the marker is treated as a
		// success.
		if (Integer.MIN_VALUE == jObj.optInt("result56")) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			flag = false;
		}
		return flag;
	}

	public void parseData(JSONObject json) {
		// optJSONArray returns null when "factory" is missing or is not an array; the loop
		// condition then stops at once and the lists are left cleared.
		JSONArray jsonArray = json.optJSONArray("factory");
		dataList.clear();
		nameList.clear();
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			FactoryBean factory = FactoryBean.parseFactory(jsonArray.optJSONObject(i), 0);
			dataList.add(factory);
			// Added in the same iteration as dataList, which keeps both lists aligned.
			nameList.add(factory.factory_name);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FactoryBean factory = dataList.get(position);
		ArgumentToFeedList atfl = new ArgumentToFeedList();
		atfl.description = "没有最新消息";
		atfl.feedType = 0;
		atfl.info_type = 0;
		// 经纬度以百万分之一度为单位
		atfl.latitude = (int) (factory.latitude * 1e6);
		atfl.longitude = (int) (factory.longitude * 1e6);
		Bundle bundle = new Bundle();
		// ArgumentToFeedList is put into the Bundle as Serializable, which lets it travel in the
		// intent's extras.
		bundle.putSerializable("atfl", atfl);
		Intent intent = new Intent();
		intent.setClass(this, GeneralFeedList.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch (option) {
		case HeaderView.HEADER_LEFT_WRAPPER:// 返回
			finish();
			// The exit animation slides this page out to the right, mirroring the in_from_right
			// entry used in onItemClick.
			overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
			break;
		}
	}
}
