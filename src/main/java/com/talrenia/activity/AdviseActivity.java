/*
 * Collects a feedback message and posts it to a fixed endpoint. Tapping the header's right text
 * trims the input and wraps it with Constant.USER_ID in a JSON object. That object goes to
 * ResourceManager.postData as the single "json" form parameter. The callback then checks for a
 * failed request and, when the server reports an inserted row, thanks the user and closes. The
 * sendFlag field blocks repeat sends until the input is rejected as empty or a response arrives.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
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

public class AdviseActivity extends Activity implements OnHeaderClickListener {
	private HeaderView mHeaderView;
	
	private EditText contentEditText = null;
	
	/**
	 * True while a send may start; OnHeaderClick clears it before posting, and only startPost's
	 * empty-input branch or the response callback sets it back.
	 */
	private boolean sendFlag = true;
	
	public static boolean CAN_SHOW_IN_FEED = false;
	
	//Message entity
	public static MessageEntity ME = null;

	static final int REQUEST_IMAGE_CAMERA = 1;
	static final int REQUEST_IMAGE_ALBUM = 2;
	static final int UPLOAD_SUCCESS = 3;
	static final int UPLOAD_FAILED = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise_message);

		mHeaderView = (HeaderView) this.findViewById(R.id.header_compose);
		mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
		mHeaderView.setLeftWrapperImage(R.drawable.back);
		mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
		mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
		mHeaderView.setHeaderRightTextViewVisibility(View.VISIBLE);
		mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
		mHeaderView.setOnHeaderClickListener(this);
		
		contentEditText = (EditText) this.findViewById(R.id.compose_message);
		contentEditText.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void OnHeaderClick(View v, int option) {
		switch(option){
		case HeaderView.HEADER_LEFT_WRAPPER:// 返回
			CommonUtil.CloseKeyboard(contentEditText, this);
			finish();
			//设置过渡动画
	    	overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_right);
			break;
		case HeaderView.HEADER_RIGHT_TEXT:// 发送
			// Two quick taps produce one post, because the second finds sendFlag already false.
			if(sendFlag) {
				sendFlag = false;
				CommonUtil.CloseKeyboard(contentEditText, this);
				
				startPost();
			}

			break;
		}
	}
	
	public void startPost() {
		JSONObject json = new JSONObject();
		try {
			String str = contentEditText.getText().toString().trim();
			// Input of only spaces trims to length 0 and lands in the else branch, which
			// re-enables sending.
			if(str!=null && str.length()>0){
				json.put("content", str);
				json.put("user_id", Constant.USER_ID);
				postData("http://api.example:8888/userfeedback", json.toString());
			} else {
				Toast.makeText(this, "输入为空", Toast.LENGTH_SHORT).show();
				sendFlag = true;
			}
				
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void postData(String url,String msg) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("json",msg);
	    ResourceManager.postData(this, url, params, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object ob) {
				JSONObject json = (JSONObject)ob;
				// Reset before the result is checked, so both a failed request and an unsuccessful
				// insert leave the user free to send again.
				sendFlag = true;
				if(networkConnection(json)){
					parseData(json);
				}
			}
			
		});
	}
	
	// Integer.MIN_VALUE in "result56" marks a failed request
	public boolean networkConnection(JSONObject json){
		boolean flag = false;
		// optInt gives 0 when "result56" is absent, so a response lacking that key counts as a
		// success here.
		if(Integer.MIN_VALUE == json.optInt("result56")){
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	public void parseData(JSONObject json) {
		// A missing or non-numeric "insert" reads as 0, so the screen stays open with the typed
		// text intact and no message shown.
		if(json.optInt("insert")>0){
			Toast.makeText(AdviseActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
			//收起输入法键盘并退出页面
			CommonUtil.CloseKeyboard(contentEditText, this);
			finish();
			//设置过渡动画
	    	overridePendingTransition(android.R.anim.fade_in,R.anim.out_to_right);
		}
	}
	
	
}
