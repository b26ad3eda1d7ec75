package com.talrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrenia.activity.FrameActivity;
import com.talrenia.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.AppServer;

/**
 * Starts the app in its host, Robolectric, with the server stand-in: mvn -q test -Dtest=AppLauncher.
 * It does the host's and the device's part, opens StartActivity and then the FrameActivity it
 * starts, lets the newest feed load, prints the texts on the screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	static final String DEVICE_ID = "356938035643809";
	static final double LATITUDE = 39.915;
	static final double LONGITUDE = 116.404;

	@Test
	public void launch() throws Exception {
		AppServer server = new AppServer(0);
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			System.setProperty("http.nonProxyHosts", "localhost");
			System.out.println("server stand-in on 127.0.0.1:" + server.getPort());

			Application app = RuntimeEnvironment.getApplication();
			// Every permission the manifest requests is granted, so runtime permission checks in
			// the app pass without any prompt.
			String[] permissions = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			shadowOf(app).grantPermissions(permissions);
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);

			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			// setup() runs the activity through create, start, resume and making it visible;
			// Robolectric records any activity it starts instead of launching it.
			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(LATITUDE);
			fix.setLongitude(LONGITUDE);
			fix.setAccuracy(30);
			// Both the wall-clock time and the elapsed-realtime stamp are set to now, so the fix
			// reads as current to code that checks its age.
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

			Intent next = null;
			// At most 30 steps of one simulated second each. The loop stops as soon as
			// StartActivity has recorded an intent for the next activity.
			for (int i = 0; i < 30 && next == null; i++) {
				looper.idleFor(Duration.ofSeconds(1));
				next = shadowOf(start).getNextStartedActivity();
			}
			if (next == null) {
				throw new AssertionError("StartActivity did not start FrameActivity");
			}

			// The next activity is built from the recorded intent, so the extras StartActivity put
			// there reach it unchanged.
			Activity frame = Robolectric.buildActivity(FrameActivity.class, next).setup().get();
			View decor = frame.getWindow().getDecorView();
			// The feed arrives over real sockets on background threads, so this deadline uses
			// wall-clock time. Each round idles the looper to deliver posted results and sleeps so
			// those threads can run.
			long end = System.currentTimeMillis() + 10000;
			while (rows(decor) == 0 && System.currentTimeMillis() < end) {
				looper.idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			// Ten more rounds after the first rows appear, about half a second of real time, let
			// late replies and layout settle before the screen is read.
			for (int i = 0; i < 10; i++) {
				looper.idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}

			System.out.println("--- screen (" + frame.getClass().getSimpleName() + ", " + rows(decor) + " feed rows)");
			printTexts(decor);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("--- dialog");
				printTexts(dialog.getWindow().getDecorView());
			}

			// Bitmap.createBitmap throws if the decor view has zero width or height, so this
			// relies on the window having been laid out; NATIVE graphics mode makes draw produce
			// real pixels.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File("target/screenshot.png");
			png.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("--- screenshot " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Rows of data in the shown lists (headers and footers not counted). */
	private static int rows(View view) {
		int rows = 0;
		// The isShown and visible-rectangle checks leave out lists on hidden or off-screen pages.
		// For example, a shown list with 7 entries, 1 header and 1 footer adds 5.
		if (view instanceof ListView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
			ListView list = (ListView) view;
			rows += list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				rows += rows(group.getChildAt(i));
			}
		}
		return rows;
	}

	/**
	 * Walks the tree depth first and cuts off a whole subtree as soon as its root is hidden or off
	 * screen. Any TextView subclass with non-empty text is printed, EditText and Button included.
	 */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
