/*
 * Tests the update flow. A newer version in the stub server's update record brings a dialog when a
 * main frame opens. A forced level hides the later button and ignores back, and a manual check
 * from settings reports the result. Download now starts UpdateService, which saves the apk in the
 * files directory, posts notification 0 and starts the installer. autoDialog opens a frame and
 * returns the dialog it added; runDownload builds and runs the started service by hand and waits
 * until its updating flag clears.
 */
package com.talrenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.SettingsActivity;
import com.talrenia.service.UpdateService;
import com.talrenia.utils.Preference;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 21 and 22: the update check and the download, and UpdateManager's decision. */
public class UpdateTest extends FeedHost {

	@Test
	public void aNewerVersionIsOfferedOnStartAndAForcedOneCannotBeLeft() throws Exception {
		// 1.0.1 counts as newer, while 0.9.9 and 1.0.0 bring no dialog in the version test below.
		update().put("app_version", "1.0.1");
		AlertDialog dialog = autoDialog();
		assertEquals("发现新版本,是否现在更新?", shadowOf(dialog).getMessage().toString());
		assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		// Level 2 makes the update forced: the later button is gone, and a full back press (down
		// and up) leaves the dialog showing.
		update().put("update_level", 2);
		dialog = autoDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void manualCheckSaysNoUpdateWhenTheServerIsNotNewer() throws Exception {
		SettingsActivity settings = settings();
		click(settings, R.id.settings_update);
		settle();
		// The check runs against the unchanged update record, which is not newer, so only an
		// acknowledge button is offered.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("已是最新版本", shadowOf(dialog).getMessage().toString());
		assertEquals("知道了", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void downloadNowFetchesTheApkAndOffersToInstallIt() throws Exception {
		runDownload();
		File apk = new File(app.getFilesDir(), "com.talrenia.apk");
		// The saved file must match the served apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/talrenia.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成，点击安装", notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The install intent views the saved file with the Android package archive type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void aFailedOrCutShortDownloadNotifiesAndDeletesThePartialFile() throws Exception {
		String cutShort = "http://localhost:" + troubledServer("PK", 1000) + "/talrenia.apk"; // the connection closes after 2 of 1000 bytes
		// The first address uses the reserved .example domain, so it cannot resolve; the second
		// connects but ends early. Both must count as a failed download.
		for (String address : new String[] {"http://m.app.example:8888/missing.apk", cutShort}) {
			update().put("download_address", address);
			File apk = new File(app.getFilesDir(), "com.talrenia.apk");
			// A stale three-byte file is written first, so the later check shows that a failure
			// deletes whatever file is there.
			Files.write(apk.toPath(), new byte[] {1, 2, 3});
			runDownload();
			assertEquals(address, "下载失败", notice().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertFalse(apk.exists());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void theDialogFollowsVersionLevelAndAWeekAfterLater() throws Exception {
		update().put("app_version", "0.9.9");
		assertNull(autoDialog());
		update().put("app_version", "1.0.0");
		assertNull(autoDialog());

		update().put("app_version", "1.0.1");
		// Pressing later records the cancel time, which holds back the automatic dialog for a
		// week; a manual check still offers the update.
		press(autoDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull("asked again within the week", autoDialog());
		SettingsActivity settings = settings();
		click(settings, R.id.settings_update);
		settle();
		assertEquals("立即更新", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Moving the cancel time back 8 days (691,200,000 ms) passes the week, so the next frame
		// asks again.
		Preference.setUserInfo(app, "down_load_cancel_time", String.valueOf(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L));
		assertNotNull("not asked again after a week", autoDialog());
	}

	/** The update dialog a new main frame shows, or null. */
	private AlertDialog autoDialog() throws InterruptedException {
		// Shown dialogs pile up across frames, so only a count above the one taken before means
		// this frame added a dialog, and that dialog is the newest.
		int before = ShadowDialog.getShownDialogs().size();
		FrameActivity frame = openFrame();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertFalse(frame.isFinishing());
		return shown.size() == before ? null : (AlertDialog) shown.get(shown.size() - 1);
	}

	/** Presses "download now" on a newer version's dialog and runs the service it starts until the download ends. */
	private void runDownload() throws Exception {
		update().put("app_version", "1.0.1");
		press(autoDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Only the intent is captured, so the service is built with it and driven by hand: create,
		// then startCommand with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		// The test polls until UpdateService.updating turns false, which marks the end of the
		// download.
		waitFor("the download", () -> !UpdateService.updating);
	}

	private static void press(AlertDialog dialog, int button) {
		// performClick returns true only when a click listener ran; idling the main looper then
		// runs what the click posted.
		assertTrue(dialog.getButton(button).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notice() {
		// The update's notification is read under id 0.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}
}
