/*
 * Splash screen that starts location tracking and, once a position is known or the wait runs out,
 * opens FrameActivity with a nearby-feed argument and finishes. onCreate starts the location
 * listener and posts a LOCATION_CHECK to the handler about four seconds later. Each check reads
 * Constant.USER_LATITUDE and USER_LONGITUDE. A fix, or a second check still without one, posts
 * LOCATION_UPDATE, which builds the ArgumentToFeedList and launches the feed. The count field,
 * shared by onCreate and the handler, limits how many checks run.
 */
package com.talrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.talrenia.R;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.utils.Constant;
import com.talrenia.utils.Location;
import com.umeng.analytics.MobclickAgent;

public class StartActivity extends Activity implements Location.LocationListener {

  /**
   * Number of location checks scheduled so far; onCreate makes it 1 and a failed first check makes
   * it 2.
   */
  public int count = 0;
  public static final int LOCATION_UPDATE = 1;
  public static final int LOCATION_CHECK = 2;

  Location mLocate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start);
    initLocationListener();
    // First check after 3999 ms; with the 5000 ms retry the last check comes about nine seconds
    // after start.
    handler.sendEmptyMessageDelayed(LOCATION_CHECK, 3999);
    count++;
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
  protected void onDestroy() {
    super.onDestroy();
    // Left by back during the splash: the pending checks must not open the feed any more.
    handler.removeCallbacksAndMessages(null);
  }

  public void initLocationListener() {
    SDKInitializer.initialize(getApplicationContext());
    // The Location instance is obtained with the application context and reports back to this
    // activity through onLocationDetected.
    mLocate = Location.getInstance(getApplicationContext());
    mLocate.setLocationListener(this);
    mLocate.registerLoc(getApplicationContext());
    mLocate.startLocation();
  }

  @Override
  public void onLocationDetected() {
    Constant.USER_LOCATION = mLocate.getLocation();
  }

  @Override
  public void onCreate() {
  }

  /**
   * Built during field initialization on the main thread, so its messages run there and may call
   * startActivity and Toast directly.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case LOCATION_UPDATE:
          ArgumentToFeedList atfl = new ArgumentToFeedList();
          atfl.description = "你附近1500米内没有最新消息";
          atfl.feedType = 0;
          // Coordinates are copied as they stand, so if the wait ran out without a fix the feed
          // receives 0.0 and 0.0.
          atfl.longitude = Constant.USER_LONGITUDE;
          atfl.latitude = Constant.USER_LATITUDE;
          Bundle bundle = new Bundle();
          // The argument travels as a Serializable under the key "atfl".
          bundle.putSerializable("atfl", atfl);
          Intent intent = new Intent();
          intent.setClass(StartActivity.this, FrameActivity.class);
          intent.putExtras(bundle);
          startActivity(intent);
          finish();

          break;
        case LOCATION_CHECK:
          // no position yet: retry once more before moving on without it
          if (Constant.USER_LATITUDE == 0.0 && Constant.USER_LONGITUDE == 0.0) {
            // Location tracking is started again on every check that finds no fix, before deciding
            // what to do next.
            initLocationListener();
            // Trace: the first check at about 4 s sees count 1, shows a toast, reschedules in 5 s
            // and sets count to 2; the second check, still at 0.0, sees count 2 and moves to the
            // feed after 100 ms.
            if (count >= 2) {
              handler.sendEmptyMessageDelayed(LOCATION_UPDATE, 100);
            } else {
              Toast.makeText(StartActivity.this, "快语正在获取您的位置", Toast.LENGTH_SHORT).show();
              handler.sendEmptyMessageDelayed(LOCATION_CHECK, 5000);
              count++;
            }
          } else {
            handler.sendEmptyMessageDelayed(LOCATION_UPDATE, 100);
          }
          break;
        default:
          break;
      }
    }
  };
}
