/*
 * Tests the settings screen and the three input screens it opens, for feedback, a promote code and
 * a phone number, against a local stub server whose stored JSON lists the tests read back. The
 * submit helper opens an item through the parallel ITEMS and SCREENS arrays and types into the
 * given field. It then presses the header's right text, and enter settles so that the request and
 * its toast finish before the checks.
 */
package com.talrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talrenia.activity.AboutActivity;
import com.talrenia.activity.AdviseActivity;
import com.talrenia.activity.PhoneFee;
import com.talrenia.activity.PromoteActivity;
import com.talrenia.activity.SettingsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 16–20: settings, feedback, promote code, phone fee and about. */
public class SettingsTest extends FeedHost {
	/**
	 * ITEMS[i] is clicked to open SCREENS[i]; submit takes the index, so 0 is feedback, 1 about, 2
	 * promote and 3 phone fee.
	 */
	private static final int[] ITEMS = {R.id.advise, R.id.settings_about, R.id.settings_promote, R.id.settings_phone_fee};
	private static final Class<?>[] SCREENS = {AdviseActivity.class, AboutActivity.class, PromoteActivity.class, PhoneFee.class};

	@Test
	public void settingsShowPromoteAndPhoneForANewUserAndOpenTheirItems() throws Exception {
		SettingsActivity settings = settings();
		for (int id : new int[] {R.id.settings_promote, R.id.get_money, R.id.settings_phone_fee}) {
			assertEquals(View.VISIBLE, settings.findViewById(id).getVisibility());
		}
		for (int i = 0; i < ITEMS.length; i++) {
			click(settings, ITEMS[i]);
			assertEquals(SCREENS[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsHidePromoteAndPhoneOnceTheUserGaveThem() throws Exception {
		// A promote record and a phone record for this device are stored before settings open, so
		// both rows are expected hidden.
		server.data().getJSONArray("promotes").put(new JSONObject().put("user_id", DEVICE_ID).put("type", "promote").put("content", "K1"))
				.put(new JSONObject().put("user_id", DEVICE_ID).put("type", "phone").put("content", "13800000000"));
		SettingsActivity settings = settings();
		for (int id : new int[] {R.id.settings_promote, R.id.get_money, R.id.settings_phone_fee}) {
			assertEquals(View.GONE, settings.findViewById(id).getVisibility());
		}
	}

	@Test
	public void feedbackIsStored() throws Exception {
		Activity advise = submit(0, R.id.compose_message, "很好用");
		// last reads the newest record of the server's list, which is the one this submit stored.
		assertEquals("很好用", last("feedback").getString("content"));
		assertEquals(DEVICE_ID, last("feedback").getString("user_id"));
		assertEquals("感谢您的反馈！", toast());
		assertTrue(advise.isFinishing());
	}

	@Test
	public void promoteCodeIsStored() throws Exception {
		Activity promote = submit(2, R.id.compose_message_promote, "K2");
		assertEquals("promote", last("promotes").getString("type"));
		assertEquals("K2", last("promotes").getString("content"));
		assertEquals("推广码提交成功，感谢您使用快语", toast());
		assertTrue(promote.isFinishing());
	}

	@Test
	public void phoneNumberIsStored() throws Exception {
		Activity phone = submit(3, R.id.compose_message_phone_fee, "13900000000");
		assertEquals("phone", last("promotes").getString("type"));
		assertEquals("13900000000", last("promotes").getString("content"));
		assertEquals("提交成功，稍后客服会联系您", toast());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void emptyOrUnsentFeedbackPromoteAndPhoneMayBeSentAgain() throws Exception {
		// Each pair is an index into ITEMS and SCREENS, plus the id of that screen's input field.
		int[][] screens = {{0, R.id.compose_message}, {2, R.id.compose_message_promote}, {3, R.id.compose_message_phone_fee}};
		for (int[] screen : screens) {
			// Two spaces count as empty: the screen warns, stays open and stores nothing in either
			// server list.
			Activity activity = submit(screen[0], screen[1], "  ");
			assertEquals("输入为空", toast());
			assertFalse(activity.isFinishing());
			assertEquals(0, server.data().getJSONArray("feedback").length() + server.data().getJSONArray("promotes").length());
			// With the server stopped, the same screen must show the network failure toast and
			// stay open, so the text can be sent again.
			server.stop();
			enter(activity, screen[1], "x");
			assertEquals("网络连接失败", toast());
			assertFalse(activity.isFinishing());
			// After reconnecting, the resend succeeds and finishes the screen.
			reconnect();
			enter(activity, screen[1], "x");
			assertTrue(activity.isFinishing());
			// Empties both lists so that the next round's zero check starts from nothing.
			server.data().put("feedback", new JSONArray()).put("promotes", new JSONArray());
		}
	}

	@Test
	public void aboutShowsTheTextAndGoesBack() throws Exception {
		SettingsActivity settings = settings();
		click(settings, R.id.settings_about);
		AboutActivity about = follow(settings, AboutActivity.class);
		assertTrue(texts(about.findViewById(android.R.id.content)).contains(app.getString(R.string.about_text)));
		click(about, R.id.header_left_wrapper);
		assertTrue(about.isFinishing());
	}

	/** Opens the settings item's screen, enters the text and submits it. */
	private Activity submit(int item, int field, String text) throws Exception {
		SettingsActivity settings = settings();
		click(settings, ITEMS[item]);
		@SuppressWarnings("unchecked")
		Activity activity = follow(settings, (Class<Activity>) SCREENS[item]);
		enter(activity, field, text);
		return activity;
	}

	private static void enter(Activity activity, int field, String text) throws Exception {
		((EditText) activity.findViewById(field)).setText(text);
		// The header's right text is the submit button on all three screens; settle then lets the
		// request and its callback finish.
		click(activity, R.id.header_right_text);
		settle();
	}

	private JSONObject last(String list) throws Exception {
		JSONArray items = server.data().getJSONArray(list);
		// On an empty list this throws JSONException, since index -1 is out of range.
		return items.getJSONObject(items.length() - 1);
	}
}
