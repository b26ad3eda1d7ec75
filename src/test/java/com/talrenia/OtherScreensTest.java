/*
 * Covers the notice detail, private message, advice, hot feed and hot list screens, and the
 * wording of post times, under Robolectric through the FeedHost helpers. Each screen test opens a
 * screen and acts on it with clicks, pulls or item clicks. It then checks the texts shown, the
 * screen started next, or whether the screen finishes. Shared static lists in Constants are filled
 * before a screen is built, so the screen finds them when it is created. The post-time test
 * changes the default time zone and puts it back in a finally block.
 */
package com.talrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.androidquery.callback.AbstractAjaxCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrenia.activity.MsgDetail;
import com.talrenia.activity.NewsDetailActivity;
import com.talrenia.activity.PersonalMessage;
import com.talrenia.activity.UserAdvise;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.bean.CommentBean;
import com.talrenia.bean.MessageEntity;
import com.talrenia.fragment.SocialHotFragment;
import com.talrenia.utils.Constants;
import com.talrenia.widget.SocialHotView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 23–28: notice detail, private message, advice, the hot feed and list, post times. */
public class OtherScreensTest extends FeedHost {

	@Test
	public void noticeDetailShowsTitleContentPositionAndComments() throws Exception {
		// a record without impressions and images
		JSONObject record = new JSONObject().put("customer_name", "小王").put("comment_time", "12-01").put("comment", "收到");
		// The comment goes into the shared Constants list before the activity is built, so the
		// list is already filled when the screen is created.
		Constants.getNewsCommentsList().add(CommentBean.parseComment(record, 0));
		NewsDetailActivity news = open(NewsDetailActivity.class,
				new Intent(app, NewsDetailActivity.class).putExtra("title", "停水通知").putExtra("content", "明天停水。"));
		// Expected rows in order: the title, then the content followed by the current position in
		// millionths of a degree (39.915 becomes 39915000, as in StartTest), then the commenter's
		// name, time and text.
		assertEquals(asList("停水通知", "明天停水。我当前的位置: 经度:116404000 纬度:39915000", "小王", "12-01", "收到"),
				texts(news.findViewById(R.id.lv_news)));
	}

	@Test
	public void privateMessageTakesEmojiAndGoesBack() throws Exception {
		PersonalMessage chat = open(PersonalMessage.class, new Intent(app, PersonalMessage.class));
		click(chat, R.id.emoji_btn);
		// The test grows the display height by 300 pixels and lays out the root again, then idles
		// the main looper so the layout pass and posted work run; only after that is the emoji
		// popup expected to be showing.
		app.getResources().getDisplayMetrics().heightPixels += 300;
		chat.findViewById(R.id.root_view).requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup keys = (ViewGroup) popup.getContentView();
		// The popup's first child is a grid of emoji; clicking items 0 and 1 is expected to append
		// one character each, written in the expected text as two surrogate pairs.
		shadowOf((GridView) keys.getChildAt(0)).performItemClick(0);
		shadowOf((GridView) keys.getChildAt(0)).performItemClick(1);
		EditText text = (EditText) chat.findViewById(R.id.ReplyMsg);
		assertEquals("\uD83D\uDE00\uD83D\uDE02", text.getText().toString());
		// The second child acts as delete: it removes the whole last surrogate pair, not a single
		// char, leaving only the first emoji.
		keys.getChildAt(1).performClick();
		assertEquals("\uD83D\uDE00", text.getText().toString());

		click(chat, R.id.header_left_wrapper);
		assertTrue(chat.isFinishing());
	}

	@Test
	public void userAdviseSubmitSendsNothingAndCloseFinishes() throws Exception {
		UserAdvise advise = open(UserAdvise.class, new Intent(app, UserAdvise.class));
		click(advise, R.id.header_right_text);
		// numOfTask counts tasks started by async and not yet ended or cancelled, so 0 means
		// submitting with no text started no request; the screen also stays open.
		assertEquals(0, AbstractAjaxCallback.numOfTask);
		assertFalse(advise.isFinishing());
		click(advise, R.id.header_left_text);
		assertTrue(advise.isFinishing());
	}

	/** An activity that shows the hot feed fragment in a box, as the system rebuilds it after its process ended. */
	public static class HotFeedHost extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout box = new FrameLayout(this);
			// The box needs an id: the transaction adds the fragment to it, a rebuild puts the
			// restored fragment back into it, and the test reads the feed from it.
			box.setId(R.id.pager);
			setContentView(box);
			// Only a first start adds the fragment; on a rebuild the fragment manager restores the
			// saved one, and adding another would put two fragments in the box.
			if (savedInstanceState == null) {
				ArgumentToFeedList atfl = new ArgumentToFeedList();
				atfl.feedType = 1;
				atfl.latitude = LATITUDE;
				atfl.longitude = LONGITUDE;
				getSupportFragmentManager().beginTransaction().add(R.id.pager, new SocialHotFragment(atfl)).commit();
			}
		}
	}

	@Test
	public void hotFragmentShowsTheHottestFeedAlsoWhenRebuilt() throws Exception {
		ActivityController<HotFeedHost> host = Robolectric.buildActivity(HotFeedHost.class).setup();
		settle();
		// The hot order differs from the newest-first order m6 to m2 that the list test below
		// gets, so this check tells the hot ordering apart from the plain one.
		assertEquals(asList("m2", "m5", "m6", "m4", "m3", "m1"), feed(host.get().findViewById(R.id.pager)));
		// recreate runs the save and rebuild cycle, so the second check covers the fragment
		// restored by the fragment manager rather than the one built with its argument.
		host.recreate();
		settle();
		assertEquals(asList("m2", "m5", "m6", "m4", "m3", "m1"), feed(host.get().findViewById(R.id.pager)));
	}

	@Test
	public void hotListShowsTheSharedListAndAPullPutsNewMessagesOnTop() throws Exception {
		// The seeded message sits in the shared hot list before the view is built, so the first
		// check sees it without any pull.
		Constants.getHotMessageList().add(new MessageEntity(new JSONObject().put("message_id", 9).put("content", "old")));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(new SocialHotView(host).getView());
		PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.pull_refresh_list);
		assertEquals(asList("old"), rows(list.getRefreshableView()));

		// The loading indicator is expected INVISIBLE, not GONE, before any pull.
		assertEquals(View.INVISIBLE, host.findViewById(R.id.loading_progress).getVisibility());

		// A pull from the start (true) is expected to put the fetched messages above the seeded
		// one, newest first.
		pull(list, true);
		assertEquals(asList("m6", "m5", "m4", "m3", "m2", "old"), rows(list.getRefreshableView()));
		// With {} as every reply, a second pull is expected to toast the network failure message
		// and leave the rows as they were.
		replyAlways("{}");
		pull(list, true);
		assertEquals("网络连接失败", toast());
		assertEquals(asList("m6", "m5", "m4", "m3", "m2", "old"), rows(list.getRefreshableView()));
		clickRow(list.getRefreshableView(), "m5");
		// Clicking row m5 is expected to open MsgDetail with that message as the first row of its
		// list.
		assertEquals("m5", rows((ListView) follow(host, MsgDetail.class).findViewById(R.id.listViewMsg)).get(0));
	}

	@Test
	public void postTimesReadAsSecondsMinutesHoursYesterdayTheDayBeforeOrTheDate() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone other than UTC where it is now about noon: no midnight near, and its days are not UTC's
			long now = System.currentTimeMillis();
			// now / 3600000 % 24 is the current UTC hour, and the offset moves it to 12. For
			// example, at 09 UTC the offset is 3; at 20 UTC, floorMod(-8, 24) gives 16, which the
			// next line turns into -8.
			int offset = Math.floorMod(12 - (int) (now / 3600000 % 24), 24);
			// Offsets above 12 wrap to negatives, keeping the range -11 to +12. An offset of 0
			// would mean UTC itself, so it becomes +2 (14:00 local): the days then differ from
			// UTC's and midnight stays far away.
			offset = offset == 0 ? 2 : offset > 12 ? offset - 24 : offset;
			// %+03d prints a sign and two digits, so 3 gives GMT+03:00 and -8 gives GMT-08:00; a
			// fixed-offset zone has no daylight shifts, so every day here is exactly 24 hours.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			// Start of today in the new default zone, in epoch seconds like the times passed to
			// getPostTime.
			int midnight = (int) (today.getTimeInMillis() / 1000);
			int second = (int) (System.currentTimeMillis() / 1000);
			int day = 24 * 3600;
			assertEquals("5秒前", Constants.getPostTime(second - 5));
			assertEquals("3分钟前", Constants.getPostTime(second - 180));
			assertEquals("2小时前", Constants.getPostTime(second - 7200));
			// One second before midnight is the last second of yesterday, and midnight - day its
			// first; both ends of yesterday are checked.
			assertEquals("昨天", Constants.getPostTime(midnight - 1));
			assertEquals("昨天", Constants.getPostTime(midnight - day));
			// One second earlier falls into the day before yesterday, whose first second is
			// checked next.
			assertEquals("前天", Constants.getPostTime(midnight - day - 1));
			assertEquals("前天", Constants.getPostTime(midnight - 2 * day));
			today.add(Calendar.DATE, -3);
			// 00:01 three days ago is older than the day before yesterday, so it is expected as a
			// month and day; the expected date comes from the calendar moved back three days in
			// the same zone.
			assertEquals(new SimpleDateFormat("MM月dd日").format(today.getTime()), Constants.getPostTime(midnight - 3 * day + 60));
		} finally {
			// Restores the zone saved before the try, so later tests run with the machine's own
			// default.
			TimeZone.setDefault(zone);
		}
	}
}
