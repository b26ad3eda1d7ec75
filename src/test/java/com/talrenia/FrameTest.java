/*
 * Tests the main frame's navigation and its compose path. The helper shown() packs the current
 * pager page and the visibility of the header labels and compose button into one string, for
 * example "0 labels compose"; title() returns an empty string while the title is hidden. The tests
 * cover switching pages from the bottom bar and the header labels, replies that lack their lists,
 * pressing back twice to leave, reminders that stop marks as read, the device id taken at start,
 * and a post that then tops the newest feed.
 */
package com.talrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrenia.activity.ComposeMessage;
import com.talrenia.activity.FrameActivity;
import com.talrenia.utils.Constant;

import com.talrenia.fragment.PersonCenterFragment;
import org.json.JSONObject;
import org.junit.Test;

/** Job 2, the main frame, and job 9, composing from it. */
public class FrameTest extends FeedHost {

	/** The pager page, then whether the header shows the newest/hottest labels and the compose button. */
	private static String shown(FrameActivity f) {
		return ((ViewPager) f.findViewById(R.id.pager)).getCurrentItem()
				+ (f.findViewById(R.id.labels_wrapper).getVisibility() == View.VISIBLE ? " labels" : "")
				+ (f.findViewById(R.id.header_right_wrapper).getVisibility() == View.VISIBLE ? " compose" : "");
	}

	private static String title(FrameActivity f) {
		TextView title = (TextView) f.findViewById(R.id.header_title);
		return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
	}

	@Test
	public void bottomBarAndHeaderLabelsSwitchThePages() throws Exception {
		FrameActivity f = openFrame();
		// Feed, discovery and me are pages 0, 1 and 2, and the hottest feed is page 3. Only the
		// feed pages show the labels, and only the newest page shows compose.
		assertEquals("0 labels compose", shown(f));
		click(f, R.id.discovery_wrapper);
		assertEquals("1", shown(f));
		assertEquals("发现", title(f));
		click(f, R.id.me_wrapper);
		assertEquals("2", shown(f));
		assertEquals("我", title(f));
		click(f, R.id.feed_fire_wrapper);
		assertEquals("0 labels compose", shown(f));
		click(f, R.id.header_hot_label);
		assertEquals("3 labels", shown(f));
		// Going to discovery and back returns to page 3, so the feed tab remembers which of its
		// two pages was last shown.
		click(f, R.id.discovery_wrapper);
		click(f, R.id.feed_fire_wrapper);
		assertEquals("3 labels", shown(f));
		click(f, R.id.header_new_label);
		assertEquals("0 labels compose", shown(f));
	}

	@Test
	public void repliesWithoutTheirListsLeaveFeedPlacesAndDotsEmpty() throws Exception {
		replyAlways("{}");
		FrameActivity f = openFrame();
		assertEquals(HINT, ((TextView) page(f, 0).findViewById(R.id.hint_text)).getText().toString());
		click(f, R.id.discovery_wrapper);
		click(f, R.id.me_wrapper);
		settle();
		for (int id : new int[] {R.id.interest_loc_wrapper, R.id.most_loc_wrapper, R.id.near_loc_wrapper, R.id.personal_notification}) {
			assertEquals(View.GONE, f.findViewById(id).getVisibility());
		}
	}

	@Test
	public void backTwiceFinishes() throws Exception {
		FrameActivity f = openFrame();
		// The first back press only toasts; the activity finishes on the second.
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", toast());
		assertFalse(f.isFinishing());
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(f.isFinishing());
	}

	@Test
	public void stopClearsTheRemindersOpenedInMe() throws Exception {
		FrameActivity f = openFrame();
		click(f, R.id.me_wrapper);
		settle();
		assertTrue(page(f, 2).findViewById(R.id.new_comment).performClick());
		assertTrue(page(f, 2).findViewById(R.id.new_vote).performClick());
		// Stopping the frame sends the reminders opened on page 2 back as read and empties the
		// static id list kept by PersonCenterFragment.
		frame.pause().stop();
		settle();
		// opened: the comment c3 on my m3 and the vote on my m5; not opened: the vote on my comment c2
		assertTrue(server.data().getJSONArray("comments").getJSONObject(2).getBoolean("read"));
		assertTrue(server.data().getJSONArray("message_votes").getJSONObject(2).getBoolean("read"));
		assertFalse(server.data().getJSONArray("comment_votes").getJSONObject(0).getBoolean("read"));
		assertEquals("", PersonCenterFragment.commentMessageIdlist);
	}

	@Test
	public void startTakesTheDeviceId() throws Exception {
		// Clears the user id so the assertion can only pass if opening the frame reads it from the
		// device id set on the TelephonyManager.
		Constant.USER_ID = "";
		openFrame();
		assertEquals(DEVICE_ID, Constant.USER_ID);
	}

	@Test
	public void composePostsAndTheNewestFeedShowsItOnTop() throws Exception {
		FrameActivity f = openFrame();
		click(f, R.id.header_right_wrapper);
		ComposeMessage compose = follow(f, ComposeMessage.class);
		// Sending an empty box toasts and keeps ComposeMessage open. Text with spaces around it is
		// trimmed before it is posted, along with the device id and position.
		click(compose, R.id.header_right_text);
		assertEquals("输入为空", toast());
		assertFalse(compose.isFinishing());
		((EditText) compose.findViewById(R.id.compose_message)).setText(" 新消息 ");
		click(compose, R.id.header_right_text);
		settle();
		assertTrue(compose.isFinishing());
		JSONObject posted = last(server.data().getJSONArray("messages"));
		assertEquals("新消息 " + DEVICE_ID + " " + LATITUDE + " " + LONGITUDE, posted.getString("content") + " "
				+ posted.getString("user_id") + " " + posted.getInt("latitude") + " " + posted.getInt("longitude"));
		// Pausing and resuming the frame reloads the newest feed, which puts the new post in the
		// first row.
		frame.pause().resume();
		assertEquals("新消息", rows(list(f, 0)).get(0));
	}
}
