/*
 * Screen where the user enters a promotion code and submits it as a request of type "promote" to
 * the userpromote endpoint. The header's right text clears sendFlag and starts startPost, which
 * trims the input, builds the JSON body with content, user_id and type, and passes it to postData.
 * postData sends it through ResourceManager.postData under the key "json". The reply callback sets
 * sendFlag again and, when networkConnection accepts the reply, parseData thanks the user and
 * closes the screen. The header's left image closes the screen with the out_to_right exit
 * animation.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoteActivity extends Activity implements HeaderView.OnHeaderClickListener {
  public static boolean CAN_SHOW_IN_FEED = false;
  public static MessageEntity ME = null;

  private HeaderView mHeaderView;
  private EditText contentEditText = null;
  private boolean sendFlag = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advise_message);
    mHeaderView = (HeaderView) findViewById(R.id.header_compose);
    mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
    mHeaderView.setLeftWrapperImage(R.drawable.back);
    mHeaderView.setHeaderTitleVisibility(View.VISIBLE);

    // Right image hidden, right text view shown with the submit label, so the submit tap is
    // reported as HEADER_RIGHT_TEXT.
    mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
    mHeaderView.setHeaderRightText("提交");
    mHeaderView.setHeaderRightTextViewVisibility(View.VISIBLE);
    mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
    mHeaderView.setOnHeaderClickListener(this);
    // Shares the advise_message layout with PhoneFee; this screen reveals compose_message_promote
    // instead of the phone-fee field.
    contentEditText = (EditText) findViewById(R.id.compose_message_promote);
    contentEditText.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void OnHeaderClick(View v, int option) {
    switch (option) {
      // right text button: submit
      case HeaderView.HEADER_RIGHT_TEXT:
        // Guards against double submits; the reply or empty input clears it again.
        if (sendFlag) {
          sendFlag = false;
          CommonUtil.CloseKeyboard(contentEditText, this);
          startPost();
        }
        break;
      // left image button: back
      case HeaderView.HEADER_LEFT_WRAPPER:
        CommonUtil.CloseKeyboard(contentEditText, this);
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
        break;
      default:
        break;
    }
  }

  public void startPost() {
    JSONObject args = new JSONObject();
    try {
      // After trim, whitespace-only input has length 0 and goes to the empty-input toast instead
      // of the network.
      String content = contentEditText.getText().toString().trim();
      if (content != null && content.length() > 0) {
        args.put("content", content);
        args.put("user_id", Constant.USER_ID);
        args.put("type", "promote");
        // Same endpoint as PhoneFee; only the "type" value, "promote" here, tells the two requests
        // apart.
        postData("http://m.app-server.example:8888/userpromote", args.toString());
      } else {
        Toast.makeText(this, "输入为空", Toast.LENGTH_SHORT).show();
        sendFlag = true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void postData(String url, String args) {

    // The JSON text is handed to ResourceManager as the one map entry "json".
    final Map<String, Object> jsonMap = new HashMap<String, Object>();
    jsonMap.put("json", args);
    ResourceManager.postData(this, url, jsonMap, new ResourceCallback() {
      @Override
      public void GetResourceCallback(Object result) {
        final JSONObject json = (JSONObject) result;
        // Re-enabled on any reply, including one rejected by networkConnection, so a failed submit
        // can be retried.
        sendFlag = true;
        if (networkConnection(json)) {
          parseData(json);
        }
      }
    });

  }

  public boolean networkConnection(JSONObject jObj) {
    boolean flag = true;
    // A missing result56 yields 0 from optInt; failure is reported only when the value equals
    // Integer.MIN_VALUE.
    if (Integer.MIN_VALUE == jObj.optInt("result56")) {
      Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
      flag = false;
    }
    return flag;
  }

  public void parseData(JSONObject json) {
    // insert at 0 or above, or absent, closes the screen with the thanks toast; a negative value
    // leaves the screen open silently.
    if (json.optInt("insert") >= 0) {
      Toast.makeText(this, "推广码提交成功，感谢您使用快语", Toast.LENGTH_SHORT).show();
      finish();
      overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
    }

  }
}
