/*
 * Tests the app's update check against a real JDK HttpServer on loopback. serve() binds the server
 * to the port and path of the manifest's update_url and answers every request with one fixed JSON,
 * counting requests in asked. Starting the timer screen fires a check, and checkForDialog or
 * checkForNotification fire more. awaitCheck waits for those background checks and then runs the
 * main looper so their results appear. The tests then read the dialog, the started intent or the
 * notification that Robolectric recorded; versionCode 2 must bring an offer and 1 must not.
 */
package com.BelnoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.TimerActivity;
import com.BelnoMex.update.UpdateChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The update check the timer screen starts, against an update server on loopback. */
public class UpdateTest extends AppTest {
	/**
	 * Only compared with the VIEW intent's data string and never fetched, so nothing has to serve
	 * it.
	 */
	private static final String APK = "http://127.0.0.1/Pomodoro-2.apk";
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, hence atomic.
	 */
	private final AtomicInteger asked = new AtomicInteger();

	@After
	public void stopServer() {
		if (server != null) {
			// A delay of 0 frees the port at once, so the next test's serve() can bind the same
			// update_url port.
			server.stop(0);
		}
	}

	/** Serves {"versionCode": version, ...} at the manifest's update_url. */
	private void serve(int version) throws Exception {
		// If update_url named no port, getPort() would give -1 and the InetSocketAddress below
		// would throw.
		Uri url = Uri.parse(app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("update_url"));
		// For example, serve(2) sends {"versionCode": 2, "message": "新版本", "url": APK}.
		byte[] answer = ("{\"versionCode\": " + version + ", \"message\": \"新版本\", \"url\": \""
				+ APK + "\"}").getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
		server.createContext(url.getPath(), exchange -> {
			asked.incrementAndGet();
			// Uses the byte length, not the string length, because the message is multi-byte in
			// UTF-8.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	/** AsyncTask.execute runs tasks one after another: when this marker runs, the check is done. */
	private void awaitCheck() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// Works only because the checks were queued on this same serial executor earlier; the
		// marker then runs after them.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// Runs the work the checks posted to the main thread, where the dialog or notification is
		// made.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionShowsDialogWhoseDownloadOpensAddress() throws Exception {
		serve(2);
		TimerActivity timer = startTimer();
		awaitCheck();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新版本",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The click's result is posted to the main thread, so the looper is run again before
		// reading the started activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(timer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
	}

	@Test
	public void sameVersionOrNoServerShowsNothing() throws Exception {
		TimerActivity timer = startTimer();
		// No server is listening yet, so this check fails without a dialog and without touching
		// asked.
		awaitCheck();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		serve(1);
		UpdateChecker.checkForDialog(timer);
		awaitCheck();
		// One request proves that the second check reached the server, so the missing dialog comes
		// from versionCode 1 and not from a failed request.
		assertEquals(1, asked.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void notificationFormLeadsToDownload() throws Exception {
		serve(2);
		TimerActivity timer = startTimer();
		// The timer's own check also gets version 2, yet exactly one notification is expected, so
		// the dialog form must post none.
		UpdateChecker.checkForNotification(timer);
		awaitCheck();
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		// Reads the PendingIntent's saved intent without sending it.
		Intent view = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
	}
}
