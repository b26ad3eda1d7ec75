/*
 * Settings menu that, on creation, asks the usersetting endpoint about the current user and then
 * reveals optional entries from the reply. initView starts that request, then binds the header and
 * the five PersonCenterItemView entries, all routed to onClick. The reply goes through
 * networkConnection and then parseData, which shows the promote entry when promote_number is 0 and
 * the phone-fee entry with its hint when phone_number is empty. onClick matches the clicked view
 * by reference and opens the update check or one of four screens. onResume and onPause report page
 * start and end to the Umeng analytics agent.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrenia.R;
import com.talrenia.resources.ResourceCallback;
import com.talrenia.resources.ResourceManager;
import com.talrenia.utils.BaseTools;
import com.talrenia.utils.Constant;
import com.talrenia.widget.HeaderView;
import com.talrenia.widget.PersonCenterItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements HeaderView.OnHeaderClickListener, View.OnClickListener {

  private HeaderView mHeaderView;
  private PersonCenterItemView mAdvise;
  private PersonCenterItemView mUpdate;
  private PersonCenterItemView mAbout;
  private PersonCenterItemView mPromote;
  private PersonCenterItemView mPhone;
  /**
   * Hint text made visible together with mPhone when the reply has no phone number.
   */
  private TextView promoteTextHint;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_settings);
    initView();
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

  public void initView() {
    // parseData, run from this request's callback, uses mPromote, promoteTextHint and mPhone,
    // which are assigned further down in this method.
    getUserSettingInfo();

    mHeaderView = (HeaderView) findViewById(R.id.header_settings);
    mHeaderView.setHeaderLeftVisibility(View.VISIBLE);
    mHeaderView.setLeftWrapperImage(R.drawable.back);
    mHeaderView.setHeaderTitleVisibility(View.VISIBLE);
    mHeaderView.setHeaderTitle(R.string.settings);
    mHeaderView.setOnHeaderClickListener(this);

    mAdvise = (PersonCenterItemView) findViewById(R.id.advise);
    mAdvise.setOnClickListener(this);

    mUpdate = (PersonCenterItemView) findViewById(R.id.settings_update);
    mUpdate.setOnClickListener(this);

    mAbout = (PersonCenterItemView) findViewById(R.id.settings_about);
    mAbout.setOnClickListener(this);

    mPromote = (PersonCenterItemView) findViewById(R.id.settings_promote);
    mPromote.setOnClickListener(this);

    promoteTextHint = (TextView) findViewById(R.id.get_money);
    
    mPhone = (PersonCenterItemView) findViewById(R.id.settings_phone_fee);
    mPhone.setOnClickListener(this);
  }

  public void getUserSettingInfo() {

    JSONObject args = new JSONObject();
    try {
      args.put("user_id", Constant.USER_ID);
      // Body is {"user_id":…}, sent through postData under the "json" key.
      postData("http://m.app-server.example:8888/usersetting", args.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  public void postData(String url, String args) {

    final Map<String, Object> jsonMap = new HashMap<String, Object>();
    jsonMap.put("json", args);
    ResourceManager.postData(this, url, jsonMap, new ResourceCallback() {
      @Override
      public void GetResourceCallback(Object result) {
        final JSONObject json = (JSONObject) result;
        if (networkConnection(json)) {
          parseData(json);
        }
      }
    });

  }

  public boolean networkConnection(JSONObject jObj) {
    boolean flag = true;
    // A missing result56 reads as 0, so only an explicit Integer.MIN_VALUE shows the failure toast
    // and skips parseData.
    if (Integer.MIN_VALUE == jObj.optInt("result56")) {
      Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
      flag = false;
    }
    return flag;
  }

  public void parseData(JSONObject json) {

    /* 根据promote_number判断是否有推广码 */
    if (json.optInt("promote_number") == 0) {
      // A missing promote_number also reads as 0 and shows the entry; this method never hides it
      // again.
      mPromote.setVisibility(View.VISIBLE);
    }
    // optString yields "" when phone_number is absent, so a reply without it also reveals the hint
    // and the phone-fee entry.
    String phone = json.optString("phone_number");
    if(phone == "" || phone.length() == 0){
      promoteTextHint.setVisibility(View.VISIBLE);
      mPhone.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public void OnHeaderClick(View v, int option) {
    switch (option) {
      // left image button: back
      case HeaderView.HEADER_LEFT_WRAPPER:
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.out_to_right);
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    // Clicks are matched by reference against the fields set in initView; a click from any other
    // view does nothing.
    if (v == mUpdate) {
      goUpdate();
    } else if (v == mAdvise) {
      goAdvise();
    } else if (v == mAbout) {
      goAbout();
    } else if (v == mPromote) {
      goPromote();
    } else if (v == mPhone) {
      goPhone();
    }
  }
  
  /**
   * Each go method opens its screen with in_from_right and fade_out, the reverse of the fade_in
   * and out_to_right pair that PhoneFee and PromoteActivity use when they close.
   */
  public void goPhone(){
    Intent intent = new Intent();
    intent.setClass(this, PhoneFee.class);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
  }
  
  public void goPromote() {
    Intent intent = new Intent();
    intent.setClass(this, PromoteActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
  }

  public void goAbout() {
    Intent intent = new Intent();
    intent.setClass(this, AboutActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
  }

  public void goAdvise() {
    Intent intent = new Intent();
    intent.setClass(this, AdviseActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_right, android.R.anim.fade_out);
  }

  public void goUpdate() {
    // No screen is opened here; the update check gets this activity and handles the rest.
    BaseTools.checkUpdate(this);
  }
}
