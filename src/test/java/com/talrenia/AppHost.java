package com.talrenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.talrenia.activity.ComposeMessage;
import com.talrenia.fragment.PersonCenterFragment;
import com.talrenia.service.UpdateService;
import com.talrenia.utils.Constant;
import com.talrenia.utils.Constants;
import com.talrenia.widget.SocialView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

/**
 * The host's and the device's part for the tests: the server stand-in with the tests' own data
 * (src/test/resources/test-data.json) behind the JVM's proxy setting, the manifest's permissions,
 * a device id, and the app's shared state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/**
	 * Also set as the TelephonyManager device id, so the app and Constant.USER_ID agree.
	 */
	static final String DEVICE_ID = "100000000000001";
	/**
	 * Millionths of a degree, as in Constant: 39.915 and 116.404.
	 */
	static final int LATITUDE = 39915000;
	static final int LONGITUDE = 116404000;

	protected AppServer server;
	protected Application app;
	private final List<HttpServer> troubled = new ArrayList<HttpServer>();

	@Before
	public void startHost() throws Exception {
		// Drops AQuery tasks left from an earlier test, so their replies cannot land here and
		// numOfTask starts clean.
		AbstractAjaxCallback.cancel();
		String seed = new String(Files.readAllBytes(new File("src/test/resources/test-data.json").toPath()), StandardCharsets.UTF_8);
		// Port 0 takes any free port; getPort gives the one chosen.
		server = new AppServer(0, new JSONObject(seed));
		// Plain HTTP to the app's hosts goes through this proxy to the local server. localhost
		// bypasses it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "localhost");
		app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so location and phone calls do not hit a
		// SecurityException.
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// Static state outlives a test in the same JVM. Each value is reset to what a fresh
		// process starts with.
		Constant.USER_ID = DEVICE_ID;
		Constant.USER_LATITUDE = LATITUDE;
		Constant.USER_LONGITUDE = LONGITUDE;
		Constant.USER_LOCATION = "";
		ComposeMessage.CAN_SHOW_IN_FEED = false;
		ComposeMessage.ME = null;
		SocialView.backFrom = 0;
		PersonCenterFragment.commentMessageIdlist = "";
		PersonCenterFragment.voteMessageIdlist = "";
		PersonCenterFragment.commentVoteCommentIdlist = "";
		PersonCenterFragment.commentClear = false;
		PersonCenterFragment.voteClear = false;
		PersonCenterFragment.commentVoteClear = false;
		UpdateService.updating = false;
		Constants.getHotMessageList().clear();
		Constants.getNewsCommentsList().clear();
	}

	@After
	public void stopHost() {
		// In-flight requests are cancelled before the servers go, so no reply arrives after the
		// test.
		AbstractAjaxCallback.cancel();
		server.stop();
		troubled.forEach(http -> http.stop(0));
	}

	/** The connection is back: the server stand-in starts again with the data it had. */
	protected void reconnect() throws Exception {
		// The new server gets a new port, so the proxy setting has to follow it.
		server = new AppServer(0, server.data());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** A server in trouble on 127.0.0.1 that answers every request with the body under the given length; returns its port. */
	protected int troubledServer(String body, int length) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			// length is the Content-Length sent. 0 means chunked and -1 means no body. Any other
			// value than the byte count gives a cut-short or overlong reply.
			exchange.sendResponseHeaders(200, length);
			exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
			exchange.close();
		});
		http.start();
		troubled.add(http);
		return http.getAddress().getPort();
	}

	/** From now on every request gets this JSON reply, as from a server in trouble. */
	protected void replyAlways(String json) throws IOException {
		// The length is the UTF-8 byte count, so the reply arrives whole; "{}" sends 2.
		System.setProperty("http.proxyPort", String.valueOf(troubledServer(json, json.getBytes(StandardCharsets.UTF_8).length)));
	}

	/** Runs the main looper until the condition holds (the server's replies come back on it). */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Gives up after 15 seconds. Each pass runs 10 ms of looper time and sleeps 5 ms so the
		// network threads can deliver.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	/** Runs the main looper until every request in flight has had its reply. */
	protected static void settle() throws InterruptedException {
		// numOfTask counts AQuery requests not yet finished. The final idle runs the callbacks
		// they posted.
		waitFor("the requests in flight", () -> AbstractAjaxCallback.numOfTask == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume. settle then waits for the
		// requests those steps started.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The activity that the given one started last, opened from the intent it gave. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
		// getNextStartedActivity takes the intent off the queue, so each started activity can be
		// followed only once.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		assertTrue("started " + next.getComponent(), type.getName().equals(next.getComponent().getClassName()));
		return open(type, next);
	}

	protected static String toast() {
		// With no toast shown this gives "null" rather than null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The texts of the shown TextViews below the view, in layout order. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden view hides its whole subtree and empty texts are left out. Children are visited
		// depth first.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}

	protected static void click(Activity activity, int id) {
		// performClick is true only when a click listener ran. idle then runs what the listener
		// posted.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
