/*
 * Tests message detail, its comments, votes on messages and comments, and the image viewer. Detail
 * is always opened the way a device would open it: a feed row is clicked, the started intent is
 * checked to target MsgDetail, round-tripped through a Parcel, and only then used to build the
 * activity. The detail therefore works on its own copy of the message, and the tests check that
 * votes made there reach the server and show in the feed after it resumes. Comment posting with an
 * emoji from the popup, a vote sequence of up, switch and withdraw, and bounds on the avatar
 * resources are checked as well.
 */
package com.talrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.GeneralFeedList;
import com.talrenia.activity.ImageShower;
import com.talrenia.activity.MsgDetail;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6 to 8 and 10 (message detail, comments, votes on comments, image viewer) and their rules. */
public class MessageDetailTest extends FeedHost {

	/** MsgDetail opened by a click on the feed row, from the intent parcelled as a device delivers it (its own copy of the message). */
	private MsgDetail detail(FrameActivity f, String message) throws Exception {
		// Uses page 0 of the frame, the newest feed.
		return detail(f, list(f, 0), message);
	}

	private MsgDetail detail(FragmentActivity f, ListView list, String message) throws Exception {
		clickRow(list, message);
		Intent next = shadowOf(f).getNextStartedActivity();
		assertEquals(MsgDetail.class.getName(), next.getComponent().getClassName());
		// After writing, the data position is reset to 0 so createFromParcel reads the intent from
		// its start rather than from the end of the written data.
		Parcel parcel = Parcel.obtain();
		next.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return open(MsgDetail.class, Intent.CREATOR.createFromParcel(parcel));
	}

	private static ListView comments(MsgDetail d) {
		return (ListView) d.findViewById(R.id.listViewMsg);
	}

	@Test
	public void detailShowsMessageAndCommentsVotesOpensTheImageAndTheFeedTakesTheVote() throws Exception {
		FrameActivity f = openFrame();
		pull(pullList(f, 0), false);
		MsgDetail d = detail(f, "m1");
		// After the pull up brings in m1, its detail lists the message first and then its comments
		// newest first.
		assertEquals(asList("m1", "c2", "c1"), rows(comments(d)));
		tap(row(comments(d), "m1").findViewById(R.id.imageViewLike_wrapper));
		assertEquals("1+", vote(row(comments(d), "m1")));
		assertEquals(1, serverVote("message_votes", "message_id", 1));
		// A tap on the message image starts ImageShower with the image name as its extra.
		tap(row(comments(d), "m1").findViewById(R.id.message_image));
		Intent image = shadowOf(d).getNextStartedActivity();
		assertEquals(ImageShower.class.getName(), image.getComponent().getClassName());
		assertEquals("1001.png", image.getStringExtra("image_url"));
		// Resuming the frame reloads its feed, so the vote made in detail now shows there as well.
		frame.pause().resume();
		assertEquals("1+", vote(row(list(f, 0), "m1")));

		// my posts, where the newest and the hottest page are both alive: a return changes only the page it was opened from
		click(f, R.id.me_wrapper);
		settle();
		// My posts open in a GeneralFeedList built from the intent the me page started.
		click(f, R.id.publish_message);
		ActivityController<GeneralFeedList> mine = Robolectric.buildActivity(GeneralFeedList.class, shadowOf(f).getNextStartedActivity()).setup();
		settle();
		GeneralFeedList g = mine.get();
		detail(g, list(g, 0), "m3");
		mine.pause().resume();
		click(g, R.id.header_hot_label);
		d = detail(g, list(g, 1), "m5");
		tap(row(comments(d), "m5").findViewById(R.id.imageViewLike_wrapper));
		mine.pause().resume();
		// m5 was shown in the hottest page with one vote and now shows "2+". The newest page still
		// lists m5 and m3 as before.
		assertEquals("2+", vote(row(list(g, 1), "m5")));
		assertEquals(asList("m5", "m3"), rows(list(g, 0)));
	}

	@Test
	public void aCommentGoesOnTopAndIsStoredWithAnEmojiFromThePopup() throws Exception {
		MsgDetail d = detail(openFrame(), "m3");
		EditText box = (EditText) d.findViewById(R.id.ReplyMsg);
		// A reply of spaces alone is refused with a toast.
		box.setText("  ");
		click(d, R.id.sendComment);
		assertEquals("没有回复内容", toast());
		click(d, R.id.emoji_btn);
		d.getResources().getDisplayMetrics().heightPixels += 300; // the soft keyboard opens
		// The root view is laid out again and the looper idled, so the layout sees the taller
		// screen and the emoji popup can show.
		d.findViewById(R.id.root_view).requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		box.setText("好");
		// With the cursor after the one character, the first emoji in the popup's grid is inserted
		// after it.
		box.setSelection(1);
		shadowOf((GridView) ((ViewGroup) popup.getContentView()).getChildAt(0)).performItemClick(0);
		click(d, R.id.sendComment);
		settle();
		// The new comment sits directly below the message and above the older c3, and is stored
		// against message 3 with the device's user id.
		assertEquals(asList("m3", "好\uD83D\uDE00", "c3"), rows(comments(d)));
		JSONObject stored = last(server.data().getJSONArray("comments"));
		assertEquals("3 好\uD83D\uDE00 " + DEVICE_ID, stored.getLong("message_id") + " " + stored.getString("content") + " " + stored.getString("user_id"));
	}

	@Test
	public void aMessageWhoseReplyHoldsNoCommentListShowsJustTheMessage() throws Exception {
		FrameActivity f = openFrame();
		// The empty reply is set after the frame has loaded, so only the detail request gets it
		// and shows the message row with no comments.
		replyAlways("{}");
		assertEquals(asList("m6"), rows(comments(detail(f, "m6"))));
	}

	@Test
	public void aVoteOnACommentCounts() throws Exception {
		ListView list = comments(detail(openFrame(), "m3"));
		// On comment rows the test taps the up arrow itself rather than a wrapper.
		tap(row(list, "c3").findViewById(R.id.imageViewLike));
		assertEquals("赞了这条评论", toast());
		assertEquals("1+", vote(row(list, "c3")));
		assertEquals(1, serverVote("comment_votes", "comment_id", 3));
	}

	@Test
	public void imageShowerShowsTheImageAndATapClosesIt() throws Exception {
		server.data().getJSONArray("messages").getJSONObject(5).put("message_image", "1001.png");
		FrameActivity f = openFrame();
		tap(row(list(f, 0), "m6").findViewById(R.id.message_image));
		ImageShower shower = follow(f, ImageShower.class);
		ImageView image = (ImageView) shower.findViewById(R.id.large_image);
		// The image is loaded asynchronously, so the test waits until a drawable is set before
		// tapping it.
		waitFor("the image", () -> image.getDrawable() != null);
		tap(image);
		assertTrue(shower.isFinishing());
	}

	/** Up, then down (a switch: -2), then down again (withdrawn), on the row the supplier finds afresh. */
	private void upDownDown(ListView list, String text, String votes, String key, long id) throws Exception {
		// Shown "-1-" means a count of -1 with the down arrow pressed. Switching from up to down
		// moves the stored vote from 1 to -1, and a second down removes it.
		String[] shown = {"1+", "-1-", "0"};
		int[] stored = {1, -1, 0};
		for (int i = 0; i < 3; i++) {
			// Each step finds the row again, since a tap may rebind or replace the list's row
			// views.
			View row = row(list, text);
			View wrapper = row.findViewById(i == 0 ? R.id.imageViewLike_wrapper : R.id.imageViewUNLike_wrapper);
			// Rows without the wrapper view fall back to tapping the arrow image.
			tap(wrapper != null ? wrapper : row.findViewById(i == 0 ? R.id.imageViewLike : R.id.imageViewUNLike));
			// Joining the row text, the shown vote and the stored vote into one string makes a
			// failure report all three at once.
			assertEquals(text + " " + shown[i] + " " + stored[i], text + " " + vote(row(list, text)) + " " + serverVote(votes, key, id));
		}
	}

	@Test
	public void votesAddSwitchAndWithdrawInTheFeedTheDetailAndTheComments() throws Exception {
		FrameActivity f = openFrame();
		// The same message is voted in the feed and then in its detail, and each run ends with no
		// vote left. The detail therefore starts from zero, and c3 then gets the same sequence.
		upDownDown(list(f, 0), "m3", "message_votes", "message_id", 3);
		MsgDetail d = detail(f, "m3");
		upDownDown(comments(d), "m3", "message_votes", "message_id", 3);
		upDownDown(comments(d), "c3", "comment_votes", "comment_id", 3);
	}

	@Test
	public void avatarsStayInsideTheirSets() throws Exception {
		// The two long ids are larger than a 32-bit int can hold.
		String[] users = {"200", "300", "100000920287998", "100001304343437"};
		JSONArray comments = server.data().getJSONArray("comments");
		for (int i = 0; i < users.length; i++) {
			comments.put(new JSONObject().put("comment_id", 10 + i).put("message_id", 3).put("user_id", users[i])
					.put("content", "a" + i).put("ctime", System.currentTimeMillis() / 1000).put("read", true));
		}
		ListView list = comments(detail(openFrame(), "m3"));
		for (int i = 0; i < users.length; i++) {
			View row = row(list, "a" + i);
			String background = app.getResources().getResourceEntryName(
					shadowOf(row.findViewById(R.id.avator_background).getBackground()).getCreatedFromResId());
			String image = app.getResources().getResourceEntryName(drawable(row.findViewById(R.id.avator_image)));
			// The patterns accept only avator_background_0 to avator_background_57 and
			// avator_image_0 to avator_image_71.
			assertTrue(users[i] + " " + background, background.matches("avator_background_([0-9]|[1-4][0-9]|5[0-7])"));
			assertTrue(users[i] + " " + image, image.matches("avator_image_([0-9]|[1-6][0-9]|7[01])"));
		}
	}
}
