package com.talrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talrenia.activity.ComposeMessage;
import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.GeneralFeedList;
import com.talrenia.bean.ArgumentToFeedList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 11 and 12: discovery and the feed of a place. */
public class DiscoveryTest extends FeedHost {

	@Test
	public void discoveryShowsThePlacesAndATapRecordsTheVisitAndOpensThePlace() throws Exception {
		FrameActivity frame = openFrame();
		click(frame, R.id.discovery_wrapper);
		settle();
		assertEquals(View.GONE, frame.findViewById(R.id.interest_loc_wrapper).getVisibility());
		assertEquals(asList("最多人去的地方"), texts(frame.findViewById(R.id.most_loc_text)));
		assertEquals(asList("颐和园"), rows((ListView) frame.findViewById(R.id.most_loc_list)));
		assertEquals(asList("附近的地方"), texts(frame.findViewById(R.id.near_loc_text)));
		assertEquals(asList("故宫"), rows((ListView) frame.findViewById(R.id.near_loc_list)));

		shadowOf((ListView) frame.findViewById(R.id.near_loc_list)).performItemClick(0);
		settle();
		JSONArray visits = server.data().getJSONArray("visits");
		// Two visits once the tap is done, the new one last at index 1, made by the device user
		// for location 1.
		assertEquals(2, visits.length());
		assertEquals(DEVICE_ID, visits.getJSONObject(1).getString("user_id"));
		assertEquals(1, visits.getJSONObject(1).getInt("location_id"));
		ArgumentToFeedList atfl = (ArgumentToFeedList) follow(frame, GeneralFeedList.class).getIntent().getSerializableExtra("atfl");
		// Coordinates are carried in millionths of a degree, so 39916300 is 39.9163°.
		assertEquals(39916300, (int) atfl.latitude);
		assertEquals(116397000, (int) atfl.longitude);
	}

	@Test
	public void placeFeedShowsThatPlaceSwitchesPagesComposesAndGoesBack() throws Exception {
		FrameActivity frame = openFrame();
		click(frame, R.id.discovery_wrapper);
		shadowOf((ListView) frame.findViewById(R.id.most_loc_list)).performItemClick(0);
		settle();
		GeneralFeedList place = follow(frame, GeneralFeedList.class);
		assertEquals(asList("far"), feed(page(place, 0)));

		ViewPager pager = (ViewPager) place.findViewById(R.id.pager);
		click(place, R.id.header_hot_label);
		// In GeneralFeedList the hottest feed is pager page 1, whereas in FrameActivity it is page
		// 3.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(asList("far"), feed(page(place, 1)));
		click(place, R.id.header_new_label);
		assertEquals(0, pager.getCurrentItem());
		// A second activity built from the same intent is put through recreate(); its newest page
		// still shows the place's feed, so the feed arguments survive the rebuild.
		ActivityController<GeneralFeedList> rebuilt = Robolectric.buildActivity(GeneralFeedList.class, place.getIntent()).setup().recreate();
		settle();
		assertEquals(asList("far"), feed(page(rebuilt.get(), 0)));

		// These clicks go to the first activity, not the rebuilt one. Compose receives the place's
		// own latitude rather than the device's.
		click(place, R.id.header_right_wrapper);
		ArgumentToFeedList atfl = (ArgumentToFeedList) follow(place, ComposeMessage.class).getIntent().getSerializableExtra("atfl");
		assertEquals(39999700, (int) atfl.latitude);
		click(place, R.id.header_left_wrapper);
		assertTrue(place.isFinishing());
	}
}
