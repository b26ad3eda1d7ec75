/*
 * Screen where the user types a message and submits it as a request of type "phone" to the
 * userpromote endpoint. A tap on the header's right text clears sendFlag and calls startPost.
 * startPost trims the text, builds a JSON body with content, user_id and type, and hands it to
 * postData. postData passes that body to ResourceManager.postData under the key "json"; the
 * callback sets sendFlag again, checks networkConnection, and on success parseData shows a toast
 * and closes the screen. Empty input shows a toast and re-enables the button without sending
 * anything.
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

public class PhoneFee extends Activity implements HeaderView.OnHeaderClickListener {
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
    // The right image is hidden and its text view shown with the submit label, so right-side taps
    // arrive as HEADER_RIGHT_TEXT.
    mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
    mHeaderView.setHeaderRightTextViewVisibility(View.VISIBLE);
    mHeaderView.setHeaderRightText("提交");
    mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
    mHeaderView.setOnHeaderClickListener(this);
    // The advise_message layout is also used by PromoteActivity; each screen shows only its own
    // EditText, here compose_message_phone_fee.
    contentEditText = (EditText) findViewById(R.id.compose_message_phone_fee);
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
        // sendFlag blocks repeated submits while a post is in flight; the reply or empty input
        // resets it.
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
      // Trimming makes input of only spaces count as empty: "   " becomes "" with length 0 and
      // takes the toast branch.
      String content = contentEditText.getText().toString().trim();
      if (content != null && content.length() > 0) {
        args.put("content", content);
        args.put("user_id", Constant.USER_ID);
        args.put("type", "phone");
        // The body is sent as JSON text such as {"content":"…","user_id":…,"type":"phone"};
        // PromoteActivity posts to the same URL with type "promote".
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

    // ResourceManager receives the whole JSON text as the single map entry "json".
    final Map<String, Object> jsonMap = new HashMap<String, Object>();
    jsonMap.put("json", args);
    ResourceManager.postData(this, url, jsonMap, new ResourceCallback() {
      @Override
      public void GetResourceCallback(Object result) {
        final JSONObject json = (JSONObject) result;
        // sendFlag is restored for every reply, failed or not, so the user can submit again after
        // a network failure toast.
        sendFlag = true;
        if (networkConnection(json)) {
          parseData(json);
        }
      }
    });

  }

  public boolean networkConnection(JSONObject jObj) {
    boolean flag = true;
    // optInt returns 0 for a missing or non-numeric key, so only a reply carrying result56 equal
    // to Integer.MIN_VALUE counts as a failed connection.
    if (Integer.MIN_VALUE == jObj.optInt("result56")) {
      Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
      flag = false;
    }
    return flag;
  }

  public void parseData(JSONObject json) {
    // A reply without an insert key reads as 0 and also passes this check; only a negative value
    // keeps the screen open, and then no message is shown.
    if (json.optInt("insert") >= 0) {
      Toast.makeText(this, "提交成功，稍后客服会联系您", Toast.LENGTH_SHORT).show();
      finish();
      overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
    }

  }
}
