/*
 * Base class for all the app tests. Before each test it waits for the application's database copy,
 * clears the static fields that link TimeService and LocalBroadcastManager to earlier tests, and
 * opens a PomodoroDB and a preference helper over the test application. After each test it deletes
 * the database file. Its helpers stand in for the system and the screen: creating the service,
 * starting the timer screen, capturing what the wheel draws, and advancing the main looper's
 * clock.
 */
package com.BelnoMex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.Pomodoro.TimerActivity;
import com.BelnoMex.app.MyApplication;
import com.BelnoMex.db.PomodoroDB;
import com.BelnoMex.service.TimeService;
import com.BelnoMex.util.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The app as Robolectric starts it from its manifest, with its database copied. One JVM runs every
 * test, so the static state that a real process would lose with it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected MyApplication app;
	protected PomodoroDB db;
	protected SharePreferenceUtil prefs;

	@Before
	public void setUpApp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// This wait must come before any database use, or a test could read a half-copied file.
		waitForDatabase();
		// Points the service's static context at this test's application and clears its instance
		// and timer, so no service or running timer from an earlier test is seen here.
		setStatic(TimeService.class, "context", app);
		setStatic(TimeService.class, "serviceInstance", null);
		setStatic(TimeService.class, "timer", null);
		// Clearing the singleton makes LocalBroadcastManager build a fresh instance for this
		// application, without receivers registered by earlier tests.
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		db = new PomodoroDB(app);
		prefs = new SharePreferenceUtil(app, SharePreferenceUtil.POMODORO_SP);
	}

	@After
	public void deleteDatabase() {
		// Removes the file this test wrote to, so the next test's waitForDatabase waits for a
		// complete new copy.
		new File(PomodoroDB.path).delete();
	}

	/** MyApplication copies the database on a worker thread: wait for the whole file. */
	protected void waitForDatabase() throws Exception {
		InputStream asset = app.getAssets().open("Pomodoro.db");
		// The asset's reported length is taken as the size the finished copy must reach.
		long size = asset.available();
		asset.close();
		File file = new File(PomodoroDB.path);
		// Polls at most 200 times, 50 ms apart, which is about 10 seconds, and stops as soon as
		// the file is as large as the asset.
		for (int i = 0; i < 200 && file.length() < size; i++) {
			Thread.sleep(50);
		}
		// Fails the test if the copy never reached full size within that time.
		assertEquals(size, file.length());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because every field set here is static.
		field.set(null, value);
	}

	/** Plays Android's part: creates the TimeService that MyApplication started. */
	protected TimeService createService() {
		// Only onCreate is run; onStartCommand is not called.
		return Robolectric.buildService(TimeService.class).create().get();
	}

	protected TimerActivity startTimer() {
		// The service is created before the activity goes through its lifecycle.
		createService();
		return Robolectric.buildActivity(TimerActivity.class).setup().get();
	}

	/** What the timer's wheel draws, as the legacy canvas shadow records it. */
	protected static ShadowCanvas drawWheel(Activity timer) {
		Canvas canvas = new Canvas();
		// Draws the wheel onto a bare canvas, whose shadow then lists each draw call for
		// inspection.
		timer.findViewById(R.id.pw_clock).draw(canvas);
		return shadowOf(canvas);
	}

	protected void idle(int seconds) {
		// Moves the main looper's clock forward by the given seconds and runs every task that
		// falls due, so timers tick without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
