/*
 * Compose screen for user advice whose header has a text button on each side. The right text
 * clears sendFlag on its first tap, and the left text closes the keyboard and ends the screen with
 * a slide-to-bottom exit. postData sends JSON text through ResourceManager.postData under the key
 * "json" and checks the reply with networkConnection. onResume and onPause report page start and
 * end to the Umeng analytics agent.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.CommonUtil;
import com.talrenia.widget.HeaderView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAdvise extends Activity implements HeaderView.OnHeaderClickListener {

  private HeaderView mHeaderView;

  private View rootView = null;
  private Context context = null;
  private boolean sendFlag = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Holds this activity so networkConnection has a context for its toast.
    context = this;
    setContentView(R.layout.user_advise);
    mHeaderView = (HeaderView) findViewById(R.id.header_compose);
    // The left image is hidden and the left text view shown instead, matching the close action
    // handled as HEADER_LEFT_TEXT.
    mHeaderView.setHeaderLeftVisibility(View.INVISIBLE);
    mHeaderView.setHeaderLeftTextViewVisibility(View.VISIBLE);
    mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
    // Right image hidden and its text view shown, so right-side taps arrive as HEADER_RIGHT_TEXT.
    mHeaderView.setHeaderRightVisibility(View.INVISIBLE);
    mHeaderView.setHeaderRightTextViewVisibility(View.VISIBLE);
    mHeaderView.setLabelWrapperVisibility(View.INVISIBLE);
    mHeaderView.setOnHeaderClickListener(this);
    rootView = findViewById(R.id.root_view);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(getLocalClassName());
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getLocalClassName());
    MobclickAgent.onPause(this);
  }

  @Override
  public void OnHeaderClick(View v, int option) {
    switch (option) {
      // right text button
      case HeaderView.HEADER_RIGHT_TEXT:
        if (sendFlag) {
          sendFlag = false;
        }
        break;
      // left text button: close
      case HeaderView.HEADER_LEFT_TEXT:
        CommonUtil.CloseKeyboard(null, this);
        finish();
        // Exits downward with slide_out_to_bottom, unlike the settings screens above, which leave
        // with out_to_right.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
        break;
      default:
        break;
    }
  }

  public void postData(String url, String args) {
    final Map<String, Object> jsonMap = new HashMap<String, Object>();
    // Same request shape as the other screens: the whole JSON text is the one map entry "json".
    jsonMap.put("json", args);
    ResourceManager.postData(this, url, jsonMap, new ResourceCallback() {
      @Override
      public void GetResourceCallback(Object result) {
        final JSONObject json = (JSONObject) result;
        if (!networkConnection(json)) {

        }
      }
    });
  }

  public boolean networkConnection(JSONObject jObj) {
    boolean flag = true;
    // optInt gives 0 for a missing result56, so only an explicit Integer.MIN_VALUE makes this
    // return false and show the failure toast.
    if (Integer.MIN_VALUE == jObj.optInt("result56")) {
      Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
      flag = false;
    }
    return flag;
  }

}
