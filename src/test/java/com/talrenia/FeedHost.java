package com.talrenia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.LeftMenuActivity;
import com.talrenia.activity.SettingsActivity;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.utils.Constant;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The main frame as the splash opens it, and its feed pages, rows and pulls (a tall screen shows every row). */
@Config(qualifiers = "h1600dp")
public abstract class FeedHost extends AppHost {
	/**
	 * This must equal the description openFrame passes. An empty newest page shows it.
	 */
	static final String HINT = "你附近1500米内没有最新消息";

	protected ActivityController<FrameActivity> frame;

	/** FrameActivity from the intent StartActivity builds at the device's position. */
	protected FrameActivity openFrame() throws InterruptedException {
		// These are the same extras StartActivity puts in its intent, so tests skip the wait for a
		// location fix.
		ArgumentToFeedList atfl = new ArgumentToFeedList();
		atfl.description = HINT;
		atfl.feedType = 0;
		atfl.longitude = Constant.USER_LONGITUDE;
		atfl.latitude = Constant.USER_LATITUDE;
		Bundle bundle = new Bundle();
		bundle.putSerializable("atfl", atfl);
		// The controller is kept in the field so tests can drive pause, resume and stop on the
		// frame.
		frame = Robolectric.buildActivity(FrameActivity.class, new Intent(app, FrameActivity.class).putExtras(bundle)).setup();
		settle();
		return frame.get();
	}

	/** Settings, through the frame's side menu. */
	protected SettingsActivity settings() throws InterruptedException {
		FrameActivity f = openFrame();
		click(f, R.id.header_left_wrapper);
		LeftMenuActivity menu = follow(f, LeftMenuActivity.class);
		click(menu, R.id.person_center_settings);
		return follow(menu, SettingsActivity.class);
	}

	/** The reply the server stand-in gives to the update check. */
	protected JSONObject update() {
		return server.data().optJSONObject("update");
	}

	/** The view of the pager's page at the position. */
	protected static View page(FragmentActivity f, int position) {
		// Idling lets the pager commit its fragments first. The tag is the name
		// FragmentPagerAdapter gives a page, and a page not yet made gives null here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return f.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The rows of the feed list below the view. */
	protected static List<String> feed(View view) {
		return rows(((PullToRefreshListView) view.findViewById(R.id.pull_refresh_list)).getRefreshableView());
	}

	protected static PullToRefreshListView pullList(FragmentActivity f, int position) {
		return (PullToRefreshListView) page(f, position).findViewById(R.id.pull_refresh_list);
	}

	protected static ListView list(FragmentActivity f, int position) {
		return pullList(f, position).getRefreshableView();
	}

	/** Ends a pull as the library does, through the listener it holds, and waits for the reply. */
	@SuppressWarnings("unchecked")
	protected static void pull(PullToRefreshListView list, boolean down) throws Exception {
		// This reads the library's private field by name, so renaming it there breaks every pull.
		// A list with no listener set fails on the call below.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		field.setAccessible(true);
		OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field.get(list);
		if (down) {
			listener.onPullDownToRefresh(list);
		} else {
			listener.onPullUpToRefresh(list);
		}
		settle();
	}

	/** The texts (R.id.textView) of the rows on screen, top down, after a layout pass. */
	protected static List<String> rows(ListView list) {
		// Idling lets a pending layout pass make the children. Only attached children are read,
		// meaning rows on screen, which is why the class asks for a tall screen. Headers without
		// R.id.textView are left out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.textView);
			if (text != null) {
				out.add(text.getText().toString());
			}
		}
		return out;
	}

	protected static View row(ListView list, String text) {
		// This is called only for its layout pass; the result is dropped.
		rows(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(R.id.textView);
			if (view != null && text.equals(view.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// This always fails with the message; the return is never reached.
		assertNotNull("no row " + text, null);
		return null;
	}

	protected static void clickRow(ListView list, String text) {
		View row = row(list, text);
		// The position is taken from the view, so header rows are counted as the list's own click
		// handling expects.
		int position = list.getPositionForView(row);
		assertTrue(list.performItemClick(row, position, list.getItemIdAtPosition(position)));
	}

	protected static void tap(View view) throws InterruptedException {
		assertTrue(view.performClick());
		settle();
	}

	/** A row's vote count, then "+" when the up arrow shows pressed and "-" when the down one does. */
	protected static String vote(View row) {
		// The result looks like "1+", "-1-" or "0".
		return ((TextView) row.findViewById(R.id.voteTextView)).getText()
				+ (drawable(row.findViewById(R.id.imageViewLike)) == R.drawable.uppress ? "+" : "")
				+ (drawable(row.findViewById(R.id.imageViewUNLike)) == R.drawable.downpress ? "-" : "");
	}

	protected static int drawable(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The device user's vote on the server for the item (0: none). */
	protected int serverVote(String votes, String key, long id) throws JSONException {
		JSONArray list = server.data().getJSONArray(votes);
		int vote = 0;
		for (int i = 0; i < list.length(); i++) {
			JSONObject v = list.getJSONObject(i);
			if (v.getLong(key) == id && DEVICE_ID.equals(v.getString("user_id"))) {
				// Every matching entry by the device user adds its vote_type, so duplicates sum.
				// No entry gives 0.
				vote += v.getInt("vote_type");
			}
		}
		return vote;
	}

	protected void addMessage(long id, String content, int latitude, int longitude) throws JSONException {
		// Added messages belong to user "300", not the device, and carry ctime in seconds with no
		// image.
		server.data().getJSONArray("messages").put(new JSONObject().put("message_id", id).put("user_id", "300")
				.put("content", content).put("latitude", latitude).put("longitude", longitude)
				.put("ctime", System.currentTimeMillis() / 1000).put("message_image", ""));
	}

	protected static JSONObject last(JSONArray list) throws JSONException {
		// An empty array fails here, since index -1 does not exist.
		return list.getJSONObject(list.length() - 1);
	}
}
