/*
 * Drives the personal center under Robolectric: the me page of the main frame with its reminder
 * marks and the feeds it opens, the side menu's items, and the company list. The company list
 * opens a feed around a company's position. Each test starts from openFrame and clicks through the
 * FeedHost helpers. It checks the activity started next, either with follow or with the shadow's
 * next started intent.
 */
package com.talrenia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.talrenia.activity.FactorySettingsActivity;
import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.GeneralFeedList;
import com.talrenia.activity.LeftMenuActivity;
import com.talrenia.activity.SettingsActivity;
import com.talrenia.bean.ArgumentToFeedList;
import com.talrenia.fragment.PersonCenterFragment;

import org.junit.Test;

/** Jobs 13–15: me, the side menu and the company list. */
public class PersonCenterTest extends FeedHost {

	@Test
	public void meShowsTheRemindersAndOpensMyFeedsAndSettings() throws Exception {
		FrameActivity frame = openFrame();
		click(frame, R.id.me_wrapper);
		settle();
		// The test expects the me page at index 2 of the frame's pages.
		View me = page(frame, 2);
		assertEquals(View.VISIBLE, me.findViewById(R.id.notification).getVisibility());
		// Each of the three reminder rows must show, and so must the mark inside it, besides the
		// page's own mark and the frame's personal mark.
		for (int row : new int[] {R.id.new_comment, R.id.new_vote, R.id.new_comment_vote}) {
			assertEquals(View.VISIBLE, me.findViewById(row).getVisibility());
			assertEquals(View.VISIBLE, me.findViewById(row).findViewById(R.id.notification).getVisibility());
		}
		assertEquals(View.VISIBLE, frame.findViewById(R.id.personal_notification).getVisibility());

		click(frame, R.id.new_comment);
		// Opening new comments clears that row's mark; the fragment's static id list then holds
		// the single id 3 followed by a comma.
		assertEquals(View.GONE, me.findViewById(R.id.new_comment).findViewById(R.id.notification).getVisibility());
		assertEquals("3,", PersonCenterFragment.commentMessageIdlist);
		GeneralFeedList news = follow(frame, GeneralFeedList.class);
		// The started feed carries an ArgumentToFeedList whose info_type is -4, and its first page
		// holds only m3.
		assertEquals(-4, (int) ((ArgumentToFeedList) news.getIntent().getSerializableExtra("atfl")).info_type);
		assertEquals(asList("m3"), feed(page(news, 0)));

		click(frame, R.id.publish_message);
		// The published messages are expected as m5 then m3.
		assertEquals(asList("m5", "m3"), feed(page(follow(frame, GeneralFeedList.class), 0)));

		click(frame, R.id.person_center_settings);
		follow(frame, SettingsActivity.class);
	}

	@Test
	public void sideMenuOpensCompaniesAndSettings() throws Exception {
		FrameActivity frame = openFrame();
		// items and screens are parallel arrays, and item i is expected to start screens[i]; the
		// company and comments items both open the company screen.
		int[] items = {R.id.person_center_company, R.id.person_center_comments, R.id.person_center_settings};
		Class<?>[] screens = {FactorySettingsActivity.class, FactorySettingsActivity.class, SettingsActivity.class};
		for (int i = 0; i < items.length; i++) {
			// The menu is opened again on every round, because clicking an item finishes it.
			click(frame, R.id.header_left_wrapper);
			LeftMenuActivity menu = follow(frame, LeftMenuActivity.class);
			click(menu, items[i]);
			assertTrue(menu.isFinishing());
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void companyListOpensTheFeedAroundTheCompany() throws Exception {
		FrameActivity frame = openFrame();
		click(frame, R.id.header_left_wrapper);
		LeftMenuActivity menu = follow(frame, LeftMenuActivity.class);
		click(menu, R.id.person_center_company);
		FactorySettingsActivity companies = follow(menu, FactorySettingsActivity.class);
		ListView list = (ListView) companies.findViewById(R.id.lv_factories);
		assertEquals(asList("示例工厂"), texts(list));

		shadowOf(list).performItemClick(0);
		GeneralFeedList feed = follow(companies, GeneralFeedList.class);
		ArgumentToFeedList atfl = (ArgumentToFeedList) feed.getIntent().getSerializableExtra("atfl");
		// The feed centres on the company, so these millionths of a degree differ from the user's
		// 39915000 and 116404000 seen in the other tests.
		assertEquals(39915200, (int) atfl.latitude);
		assertEquals(116405000, (int) atfl.longitude);
		assertEquals(asList("m6", "m5", "m4", "m3", "m2"), feed(page(feed, 0)));
	}
}
