/*
 * Tests for the statistics and settings screens. Each test prepares preferences or database rows
 * first, opens the screen through Robolectric, and then checks shown text, stored preferences,
 * started intents and dialogs. Raw SQL fills in rows and dates that PomodoroDB offers no method
 * for, and touch events drive the number pickers the way a finger would.
 */
package com.BelnoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.Pomodoro.SetActivity;
import com.BelnoMex.Pomodoro.StatisticsActivity;
import com.BelnoMex.Pomodoro.TimerActivity;
import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** The statistics and settings screens. */
public class ScreensTest extends AppTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Formats the date a given number of days back as yyyy-MM-dd, the form this test writes into
	 * the dateTime and finishTime columns. 86400000 is the number of milliseconds in a day.
	 */
	private static String day(int daysAgo) {
		return new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	/** A finger drags the picker's wheel up by about one row. */
	private void dragUp(NumberPicker picker) {
		// Sends ten moves 10 pixels and 100 ms apart, then a release 100 pixels above the start at
		// 2 seconds. idle(1) then lets the picker's scroll finish, so its value-change handling
		// has run before the caller checks preferences.
		long t = SystemClock.uptimeMillis();
		float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
		picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			picker.dispatchTouchEvent(
					MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 10, 0));
		}
		picker.dispatchTouchEvent(
				MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
		idle(1);
	}

	@Test
	public void statisticsShowsTodayYesterdayBestDayAndTotals() {
		// setup runs create, start and resume, so the first figures come from an empty statistic
		// table.
		ActivityController<StatisticsActivity> controller =
				Robolectric.buildActivity(StatisticsActivity.class).setup();
		StatisticsActivity stats = controller.get();
		// No statistic rows yet: no best day.
		assertEquals("0", text(stats, R.id.tv_best_fanqie));
		assertEquals("0", text(stats, R.id.tv_best_renwu));
		assertEquals("0.00%", text(stats, R.id.tv_best_xiaolv));

		// Five tasks are created and three of them are finished now, which gives the three tasks
		// finished today.
		for (int i = 0; i < 5; i++) {
			db.insertTask("任务" + i);
		}
		List<Task> tasks = db.getAllUndoneTasks();
		for (int i = 0; i < 3; i++) {
			db.finishTask(tasks.get(i).getId());
		}
		// Writes rows directly: one statistic row for each of the last three days (pomodoros,
		// tasks counted), plus two more tasks marked finished one and two days ago.
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(PomodoroDB.path, null,
				SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("insert into statistic(dateTime,pomoNumber,todayTaskNumber) values('"
				+ day(0) + "',3,4),('" + day(1) + "',2,0),('" + day(2) + "',5,2)");
		sql.execSQL("update task set isEnd='true',finishTime='" + day(1) + "' where id="
				+ tasks.get(3).getId());
		sql.execSQL("update task set isEnd='true',finishTime='" + day(2) + "' where id="
				+ tasks.get(4).getId());
		sql.close();
		controller.pause().resume(); // the figures are reloaded on every return

		assertEquals("3", text(stats, R.id.tv_today_fanqie));
		assertEquals("3", text(stats, R.id.tv_today_renwu));
		// Today: 3 tasks finished out of 4 counted gives 3 / 4 = 75.00%.
		assertEquals("75.00%", text(stats, R.id.tv_today_xiaolv));
		assertEquals("2", text(stats, R.id.tv_yesterday_fanqie));
		assertEquals("1", text(stats, R.id.tv_yesterday_renwu));
		// Yesterday counted 0 tasks, so the ratio shows 0.00% rather than dividing by zero.
		assertEquals("0.00%", text(stats, R.id.tv_yesterday_xiaolv));
		// The best day is the one with the most pomodoros, two days ago with 5. Today has more
		// finished tasks and a higher ratio but is not chosen. Its 1 finished task out of 2
		// counted gives 50.00%.
		assertEquals("5", text(stats, R.id.tv_best_fanqie));
		assertEquals("1", text(stats, R.id.tv_best_renwu));
		assertEquals("50.00%", text(stats, R.id.tv_best_xiaolv));
		// The totals are 3 + 2 + 5 = 10 pomodoros and all 5 finished tasks across the days.
		assertEquals("10", text(stats, R.id.tv_total_fanqie));
		assertEquals("5", text(stats, R.id.tv_total_renwu));
	}

	@Test
	public void statisticsSharesAndListensForShakeOnlyWhileShown() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Adds an accelerometer so the screen has a sensor to register with.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<StatisticsActivity> controller =
				Robolectric.buildActivity(StatisticsActivity.class).setup();
		// Exactly one listener is registered once the screen is shown.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		controller.get().findViewById(R.id.img_share).performClick();
		// The share button starts a chooser that wraps an ACTION_SEND intent carrying the fixed
		// share text.
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("番茄工作法，提高的不仅仅是效率！", send.getStringExtra(Intent.EXTRA_TEXT));

		// Pausing the screen must unregister the listener.
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void pickersShowAndStoreTimesAndWarnOnFirstPomodoroScrollOnly() {
		// The values are stored before the screen opens, so the pickers must show them rather than
		// their own defaults.
		prefs.setBreakTime(5);
		prefs.setPomodoroTime(30);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		NumberPicker rest = set.findViewById(R.id.np_rest);
		NumberPicker pomodoro = set.findViewById(R.id.np_pomodoro);
		assertEquals(5, rest.getValue());
		// The ranges are 1 to 10 minutes for the break and 20 to 60 for a pomodoro.
		assertEquals(1, rest.getMinValue());
		assertEquals(10, rest.getMaxValue());
		assertEquals(30, pomodoro.getValue());
		assertEquals(20, pomodoro.getMinValue());
		assertEquals(60, pomodoro.getMaxValue());

		// One row up raises the break from 5 to 6, which is saved at once, and the break picker
		// never shows a dialog.
		dragUp(rest);
		assertEquals(6, prefs.getBreakTime());
		assertNull(ShadowDialog.getLatestDialog());

		// The first pomodoro change, 30 to 31, is saved and also brings up a warning dialog that
		// the ok button closes.
		dragUp(pomodoro);
		assertEquals(31, prefs.getPomodoroTime());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.tv_warning_edit_ok).performClick();
		assertFalse(warning.isShowing());
		// The next change, to 32, is saved with no new dialog; only one dialog was shown in the
		// whole test.
		dragUp(pomodoro);
		assertEquals(32, prefs.getPomodoroTime());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void vibrateRingtoneAndFeedback() {
		// a stored tone that can no longer be found is shown by its URI
		String gone = "content://media/external/audio/media/404";
		// Stored before the screen opens, so the label is filled from preferences when the screen
		// starts.
		prefs.setRingtones(gone);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(gone, text(set, R.id.tvSetBall));
		View silent = set.findViewById(R.id.img_silent);
		// Each press toggles the stored flag. The first press turns it off, so it started as true
		// here.
		silent.performClick();
		assertFalse(prefs.getSilent());
		silent.performClick();
		assertTrue(prefs.getSilent());

		// A picked tone (made playable here) is stored by URI and shown by title, also on reopening;
		// Robolectric has no actual default sound, hence "Default (None)".
		Uri tone = Settings.System.DEFAULT_NOTIFICATION_URI;
		// Gives the tone's data source media info so that Robolectric's player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		set.findViewById(R.id.rlayout_bells).performClick();
		IntentForResult pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		// Hands back the picker's result as if the user had chosen the tone.
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), prefs.getRingtones());
		assertEquals("Default (None)", text(set, R.id.tvSetBall));
		// A fresh screen reads the stored URI and shows the same title.
		SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("Default (None)", text(again, R.id.tvSetBall));

		// Silent: the picker answers a null URI; the current tone is preselected.
		set.findViewById(R.id.rlayout_bells).performClick();
		pick = shadowOf(set).getNextStartedActivityForResult();
		assertEquals(tone,
				pick.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// An empty result carries no picked URI, and the screen stores and shows its fixed no-tone
		// value for that.
		shadowOf(set).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		assertEquals("无", prefs.getRingtones());
		assertEquals("无", text(set, R.id.tvSetBall));

		// Tapping the feedback row only shows a toast with fixed text.
		set.findViewById(R.id.lLayout_feedback).performClick();
		assertEquals("反馈服务不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void backFromSettingsReturnsOkAndIdleTimerShowsNewLength() {
		TimerActivity timer = startTimer();
		// 25:00 is the length the idle timer shows before any setting changes.
		assertEquals("25:00", drawWheel(timer).getDrawnTextEvent(0).text);
		// Opens the timer's popup menu and then its settings item, which starts the settings
		// screen for a result.
		timer.findViewById(R.id.img_main_set).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_win_set)
				.performClick();
		IntentForResult open = shadowOf(timer).getNextStartedActivityForResult();
		// The settings screen is built with the same intent the timer sent, so its result can be
		// routed back.
		SetActivity set = Robolectric.buildActivity(SetActivity.class, open.intent).setup().get();
		// The length is changed in preferences while the settings screen is open.
		prefs.setPomodoroTime(30);
		set.findViewById(R.id.rl_set_title_return).performClick();
		assertTrue(set.isFinishing());
		// Leaving through the back bar both finishes the screen and sets RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Delivering that result to the idle timer makes its wheel show the new 30-minute length.
		shadowOf(timer).receiveResult(open.intent, shadowOf(set).getResultCode(),
				shadowOf(set).getResultIntent());
		assertEquals("30:00", drawWheel(timer).getDrawnTextEvent(0).text);
	}
}
