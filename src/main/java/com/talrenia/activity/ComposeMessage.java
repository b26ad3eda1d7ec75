/*
 * Posts a new message from the text box. The header's send text calls startPost, which builds a
 * JSON body from the trimmed text, Constant.USER_ID and the stored coordinates, and postData sends
 * it through ResourceManager. The reply arrives in a callback that re-enables sending, checks for
 * the failure marker, and then calls parseData. When the server returns a positive id, parseData
 * completes the message, stores it in the static ME, sets CAN_SHOW_IN_FEED and closes the page.
 * sendFlag blocks a second post while a request is in flight.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.bean.MessageEntity;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.CommonUtil;
import com.talrenia.utils.Constant;
import com.talrenia.widget.HeaderView;
import com.talrenia.widget.HeaderView.OnHeaderClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表新消息；发表成功后SocialView.autoRefresh把ME显示在最新列表的顶部
 */
public class ComposeMessage extends Activity implements OnHeaderClickListener {
	private HeaderView mHeaderView;
	
	private EditText composeEditText = null;
	
	/**
	 * True when a post may start; OnHeaderClick clears it before startPost, and it is set back on
	 * empty input or when any reply arrives, including a failed one.
	 */
	private boolean sendFlag = true;
	
	/**
	 * Static so it outlives this activity after finish; parseData sets it to true only at the same
	 * moment it sets ME.
	 */
	public static boolean CAN_SHOW_IN_FEED = false;
	
	//刚发表的消息
	public static MessageEntity ME = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message);

		mHeaderView = (HeaderView) this.findViewById(R.id.header_compose);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
		mHeaderView.setHeaderTitle("发表");
		// The right image is hidden and the right text "发送" acts as the send button, so its clicks
		// arrive as HEADER_RIGHT_TEXT.
		mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
		mHeaderView.setHeaderRightTextViewVisibility(View.VISIBLE);
		mHeaderView.setHeaderRightText("发送");
		mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
		mHeaderView.setOnHeaderClickListener(this);
		
		composeEditText = (EditText) this.findViewById(R.id.compose_message);
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option){
		case HeaderView.HEADER_LEFT_WRAPPER:// 返回
			CommonUtil.CloseKeyboard(composeEditText, this);
			finish();
			//设置过渡动画
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
			break;
		case HeaderView.HEADER_RIGHT_TEXT:// 发送
			// 请求返回前不再重复发送
			if(sendFlag) {
				sendFlag = false;
				CommonUtil.CloseKeyboard(composeEditText, this);
				startPost();
			}
			break;
		}
	}
	
	public void startPost() {
		JSONObject json = new JSONObject();
		try {
			// Trimmed, so text made only of spaces counts as empty and shows the toast instead of
			// posting.
			String str = composeEditText.getText().toString().trim();
			if(str.length()>0){
				json.put("content", str);
				json.put("user_id", Constant.USER_ID);
				// Coordinates are Constant's ints in millionths of a degree, sent as they are.
				json.put("latitude", Constant.USER_LATITUDE);
				json.put("longitude", Constant.USER_LONGITUDE);
				postData("http://m.app.example:8888/postmessage", json);
			} else {
				Toast.makeText(this, "输入为空", Toast.LENGTH_SHORT).show();
				// No request was made, so sending is allowed again at once.
				sendFlag = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void postData(String url, final JSONObject msg) {
		Map<String,Object> params = new HashMap<String,Object>();
		// The whole message goes to the server as one string parameter named "json".
		params.put("json", msg.toString());
		ResourceManager.postData(this, url, params, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object ob) {
				JSONObject json = (JSONObject)ob;
				// Reset before the failure check, so the user can retry after a failed request.
				sendFlag = true;
				if(networkConnection(json)){
					parseData(json, msg);
				}
			}
		});
	}
	
	// Integer.MIN_VALUE in "result56" marks a failed request
	public boolean networkConnection(JSONObject json){
		// optInt gives 0 when "result56" is absent, so only an explicit Integer.MIN_VALUE counts
		// as a failure; it shows a toast and returns false, otherwise true.
		boolean flag = false;
		if(Integer.MIN_VALUE == json.optInt("result56")){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * "insert"为新消息的id，大于0表示发表成功
	 */
	public void parseData(JSONObject json, JSONObject msg) {
		// optLong gives 0 when "insert" is missing or not a number, so such a reply counts as not
		// posted and the page stays open.
		long insert = json.optLong("insert");
		if(insert > 0){
			try {
				// Adds the fields a fresh message starts with: the new id, the post time in
				// seconds (for example 12,345,678 ms becomes 12345), and zero votes and comments.
				msg.put("message_id", insert);
				msg.put("ctime", (int) (System.currentTimeMillis() / 1000));
				msg.put("vote_number", 0);
				msg.put("comment_number", 0);
				msg.put("vote_type", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Built from msg, which now holds both the posted content and location and the fields
			// added above.
			ME = new MessageEntity(msg);
			CAN_SHOW_IN_FEED = true;
			//收起输入法键盘并退出页面
			CommonUtil.CloseKeyboard(composeEditText, this);
			finish();
			overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
		}
	}
}
