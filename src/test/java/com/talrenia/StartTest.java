/*
 * Tests the splash screen. A location fix opens FrameActivity at that position, and back during
 * the wait starts nothing. Without a fix, a toast appears after five seconds and the frame opens
 * five seconds later. Time advances through the main looper's idleFor, and fixes arrive through
 * the shadow LocationManager.
 */
package com.talrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.StartActivity;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.utils.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the splash waits for a fix and opens the main frame at it. */
public class StartTest extends AppHost {

	@Test
	public void aFixOpensTheFrameAtThatPosition() throws Exception {
		// The shared position is cleared so that a value left by another test cannot count as a
		// fix.
		Constant.USER_LATITUDE = 0;
		Constant.USER_LONGITUDE = 0;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time and arrives through the network provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		ArgumentToFeedList atfl = (ArgumentToFeedList) next.getSerializableExtra("atfl");
		// Degrees travel in millionths: 39.915 × 1,000,000 = 39915000.
		assertEquals(39915000, (int) atfl.latitude);
		assertEquals(116404000, (int) atfl.longitude);
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		// Back, then the full pause, stop and destroy cycle; ten seconds of looper time cover both
		// the five-second toast and the retry after it, and still nothing may start.
		start.get().onBackPressed();
		start.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(start.get()).getNextStartedActivity());
	}

	@Test
	public void withoutAFixItTellsRetriesOnceAndGoesOn() throws Exception {
		Constant.USER_LATITUDE = 0;
		Constant.USER_LONGITUDE = 0;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Without a fix, five seconds bring only the toast saying the position is being fetched,
		// and nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("快语正在获取您的位置", toast());
		assertNull(shadowOf(start).getNextStartedActivity());

		// Five more seconds end the single retry: the frame opens with the cleared latitude 0 and
		// the splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, (int) ((ArgumentToFeedList) next.getSerializableExtra("atfl")).latitude);
		assertTrue(start.isFinishing());
	}
}
