package com.talrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrenia.activity.FrameActivity;
import com.talrenia.widget.SocialView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 5 (newest and hottest feed, votes in the feed), and the rules the feed rests on. */
public class FeedTest extends FeedHost {

	@Test
	public void newestFeedShowsTheBoxNewestFirstAndPagesBothWays() throws Exception {
		FrameActivity f = openFrame();
		ListView list = list(f, 0);
		// A first load returns five messages, so m1 is left out until a pull up. A pull down puts
		// newer m8 on top, and a pull up then appends the older m1 below.
		assertEquals(asList("m6", "m5", "m4", "m3", "m2"), rows(list));
		addMessage(8, "m8", LATITUDE, LONGITUDE);
		pull(pullList(f, 0), true);
		assertEquals(asList("m8", "m6", "m5", "m4", "m3", "m2"), rows(list));
		pull(pullList(f, 0), false);
		assertEquals(asList("m8", "m6", "m5", "m4", "m3", "m2", "m1"), rows(list));
	}

	@Test
	public void hottestFeedOrdersByVotesAndIsReplacedOnEachLoad() throws Exception {
		FrameActivity f = openFrame();
		click(f, R.id.header_hot_label);
		settle();
		// Three extra up-votes from other users on m4 move it to the top, and the list still holds
		// six rows. Each load therefore replaces the hottest list rather than adding to it.
		assertEquals(asList("m2", "m5", "m6", "m4", "m3", "m1"), rows(list(f, 3)));
		for (String user : new String[] {"400", "500", "600"}) {
			server.data().getJSONArray("message_votes").put(new JSONObject().put("message_id", 4).put("user_id", user).put("vote_type", 1));
		}
		pull(pullList(f, 3), true);
		assertEquals(asList("m4", "m2", "m5", "m6", "m3", "m1"), rows(list(f, 3)));
	}

	@Test
	public void aVoteInTheFeedCountsAndTheSameVoteAgainCancelsIt() throws Exception {
		ListView list = list(openFrame(), 0);
		// The first tap on the up arrow records an up-vote, shown as "1+". A second tap on the
		// same arrow removes it, shown as "0" with nothing left on the server.
		tap(row(list, "m6").findViewById(R.id.imageViewLike_wrapper));
		assertEquals("赞了这条消息", toast());
		assertEquals("1+", vote(row(list, "m6")));
		assertEquals(1, serverVote("message_votes", "message_id", 6));
		tap(row(list, "m6").findViewById(R.id.imageViewLike_wrapper));
		assertEquals("取消了赞", toast());
		assertEquals("0", vote(row(list, "m6")));
		assertEquals(0, serverVote("message_votes", "message_id", 6));
	}

	@Test
	public void feedAsksForThe1500mBoxAroundThePosition() throws Exception {
		// 1500 m divided by the Earth's equatorial radius gives the box's half-height in radians,
		// which is then turned into millionths of a degree: about 13475. The longitude half-width
		// grows by 1/cos(latitude); for example, at 39.915° the cosine is about 0.767, giving
		// about 17570.
		double latitude = Math.toDegrees(1500 / 6378137.0) * 1e6;
		double longitude = latitude / Math.cos(Math.toRadians(LATITUDE / 1e6));
		server.data().put("messages", new JSONArray());
		int id = 0;
		// North, south, east and west edges, each with one message 20 millionths inside the edge
		// and one outside. The inside message always gets the odd id, so only in1, in3, in5 and
		// in7 may appear, listed highest id first.
		for (int[] side : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
			for (int margin : new int[] {-20, 20}) { // millionths of a degree inside and outside the edge
				id++;
				addMessage(id, (margin < 0 ? "in" : "out") + id, (int) Math.round(LATITUDE + side[0] * (latitude + margin)),
						(int) Math.round(LONGITUDE + side[1] * (longitude + margin)));
			}
		}
		assertEquals(asList("in7", "in5", "in3", "in1"), rows(list(openFrame(), 0)));
	}

	@Test
	public void pagingPutsNewerOnTopAndOffersPullUpFromFiveMessages() throws Exception {
		// With no messages the hint shows and only pull down is offered. Three messages hide the
		// hint but leave the mode unchanged, five enable pulling both ways, and pulls that find
		// nothing older or newer toast and leave the list as it was.
		server.data().put("messages", new JSONArray());
		FrameActivity f = openFrame();
		PullToRefreshListView pull = pullList(f, 0);
		TextView hint = (TextView) page(f, 0).findViewById(R.id.hint_text);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(HINT, hint.getText().toString());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, pull.getMode());
		for (int id = 1; id <= 3; id++) {
			addMessage(id, "n" + id, LATITUDE, LONGITUDE);
		}
		pull(pull, true);
		assertEquals(asList("n3", "n2", "n1"), rows(list(f, 0)));
		assertEquals(View.INVISIBLE, hint.getVisibility());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, pull.getMode());
		addMessage(4, "n4", LATITUDE, LONGITUDE);
		addMessage(5, "n5", LATITUDE, LONGITUDE);
		pull(pull, true);
		assertEquals(asList("n5", "n4", "n3", "n2", "n1"), rows(list(f, 0)));
		assertEquals(Mode.BOTH, pull.getMode());
		pull(pull, false);
		assertEquals("没有更早消息", toast());
		pull(pull, true);
		assertEquals("没有最新消息", toast());
		assertEquals(asList("n5", "n4", "n3", "n2", "n1"), rows(list(f, 0)));
	}

	@Test
	public void aFailedRequestShowsTheHintOnAnEmptyListAndElseAToast() throws Exception {
		FrameActivity f = openFrame();
		server.stop();
		pull(pullList(f, 0), true);
		assertEquals("网络连接失败", toast());
		assertEquals(asList("m6", "m5", "m4", "m3", "m2"), rows(list(f, 0)));
		// Clears the toast record so that the next check reads the toast from the vote and not the
		// one from the pull.
		ShadowToast.reset();
		tap(row(list(f, 0), "m6").findViewById(R.id.imageViewLike_wrapper));
		assertEquals("网络连接失败", toast());
		assertEquals("0", vote(row(list(f, 0), "m6")));
		// A frame opened while offline shows the position hint and allows only pull down. A
		// SocialView given no arguments falls back to a generic hint.
		FrameActivity offline = openFrame();
		TextView hint = (TextView) page(offline, 0).findViewById(R.id.hint_text);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals(HINT, hint.getText().toString());
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, pullList(offline, 0).getMode());
		View bare = new SocialView(offline, null, 0).getView(); // a feed given no arguments
		settle();
		assertEquals("没有最新消息", ((TextView) bare.findViewById(R.id.hint_text)).getText().toString());
		reconnect();
		pull(pullList(offline, 0), true);
		assertEquals(asList("m6", "m5", "m4", "m3", "m2"), rows(list(offline, 0)));
	}
}
