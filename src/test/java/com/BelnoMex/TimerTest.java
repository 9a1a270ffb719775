/*
 * Runs the timer screen together with TimeService and reads the results from three places:
 * preferences, the wheel's recorded drawing, and the service's notification inflated from its
 * RemoteViews. Time is advanced with idle, so a pomodoro, a rest and their end dialogs pass in
 * simulated seconds. The tests move the stored state through 1 while a pomodoro runs, 2 when it
 * ends, 3 during the rest, 4 when the rest ends and 0 when stopped.
 */
package com.BelnoMex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.AboutActivity;
import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.Pomodoro.SetActivity;
import com.BelnoMex.Pomodoro.StatisticsActivity;
import com.BelnoMex.Pomodoro.TaskActivity;
import com.BelnoMex.Pomodoro.TimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/** The timer screen, its service and its dialogs as the app joins them. */
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the legacy canvas shadow records what the wheel draws
public class TimerTest extends AppTest {

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Only the first arc and the first text drawn are checked, and the sweep must match exactly,
	 * with a tolerance of 0.
	 */
	private static void assertWheel(Activity timer, float sweep, String text) {
		ShadowCanvas drawn = drawWheel(timer);
		assertEquals(sweep, drawn.getDrawnArc(0).sweepAngle, 0);
		assertEquals(text, drawn.getDrawnTextEvent(0).text);
	}

	/** The service's notification, its RemoteViews applied; null when there is none. */
	private View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Looks the notification up by the service's id, then inflates its content view so the
		// TextViews can be read.
		Notification n = shadowOf(nm).getNotification(20151225);
		return n == null ? null : n.contentView.apply(app, null);
	}

	/**
	 * Each click must close the dialog it was made on.
	 */
	private static void click(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(id).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void timerShowsTodaysCountsAndFullWheel() {
		// Three tasks are created and the first is finished, and one statistic update is made
		// before the screen opens.
		db.insertTask("写报告");
		db.insertTask("读书");
		db.insertTask("跑步");
		db.finishTask(db.getFirstTask().getId());
		db.insertStatistic();
		db.updateStatistic();
		TimerActivity timer = startTimer();
		// The current task is the first unfinished one.
		assertEquals("读书", text(timer.findViewById(R.id.current_task_name)));
		assertEquals("2", text(timer.findViewById(R.id.pomocount)));
		assertEquals("1", text(timer.findViewById(R.id.endtaskcount)));
		assertEquals("2", text(timer.findViewById(R.id.nendtaskcount)));
		// The idle wheel shows a full 360-degree circle and the 25-minute default.
		assertWheel(timer, 360, "25:00");
	}

	@Test
	public void startButtonCountsDownWithNotificationAndStops() {
		createService();
		ActivityController<TimerActivity> controller = Robolectric.buildActivity(TimerActivity.class).setup();
		TimerActivity timer = controller.get();
		View start = timer.findViewById(R.id.img_start);
		start.performClick();
		// One second into a 1500-second pomodoro, 360 × 1499 / 1500 = 359.76 is drawn as 359.
		idle(1);
		assertEquals(1, prefs.getState());
		assertWheel(timer, 359, "24:59");
		View noti = notification();
		assertEquals("24:59", text(noti.findViewById(R.id.notifi_time)));
		assertEquals("工作中...", text(noti.findViewById(R.id.tv_noti_state)));
		// With no tasks, the notification shows a fixed placeholder name.
		assertEquals("未命名任务", text(noti.findViewById(R.id.tv_noti_task)));
		// A second press on the same button stops the timer: state 0, full wheel, and the
		// notification is removed.
		start.performClick();
		assertEquals(0, prefs.getState());
		assertWheel(timer, 360, "25:00");
		assertNull(notification());
		// a task added on another screen is the current one on return, and the notification names it
		db.insertTask("写报告");
		// Pausing and resuming makes the screen reload its current task.
		controller.pause().resume();
		start.performClick();
		idle(1);
		assertEquals("写报告", text(notification().findViewById(R.id.tv_noti_task)));
	}

	@Test
	public void pomodoroEndsRestsAndGoesOnWithSameTask() {
		db.insertTask("写报告");
		// A 1-minute pomodoro, so that idle(61) reaches its end.
		prefs.setPomodoroTime(1);
		prefs.setSilent(false); // and the ringtone is "无" by default
		List<MediaPlayer> players = new ArrayList<>();
		// Records every MediaPlayer created so the rings can be counted, and gives every data
		// source one second of media so the players can prepare.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		TimerActivity timer = startTimer();
		timer.findViewById(R.id.img_start).performClick();
		// 61 seconds covers the 60-second pomodoro plus one tick.
		idle(61);
		assertEquals(2, prefs.getState());
		// With silent false and the no-tone ringtone, there is neither vibration nor a player.
		assertNull(shadowOf(vibrator).getPattern());
		assertTrue(players.isEmpty());
		// The finished pomodoro is counted both for today and for the current task.
		assertEquals("1", text(timer.findViewById(R.id.pomocount)));
		assertEquals(1, db.getFirstTask().getUsedPomo());
		// Ok on the end dialog starts the break.
		click(R.id.tv_dialog_ok);
		idle(1);
		assertEquals(3, prefs.getState());
		// One second into the 180-second break, 360 × 179 / 180 = 358.
		assertWheel(timer, 358, "02:59"); // 3 min break
		// 180 more seconds end the break and show the rest-ended dialog.
		idle(180);
		assertEquals(4, prefs.getState());
		// vibrate on and a ringtone, heard at alarm volume, for the next pomodoro
		prefs.setSilent(true);
		prefs.setRingtones("content://settings/system/alarm_alert");
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// Continuing with the same task starts a new pomodoro at once.
		click(R.id.tv_dialog_task_last);
		assertEquals(1, prefs.getState());
		idle(60);
		// The exact vibration pattern the app uses at a pomodoro's end when silent is true.
		assertArrayEquals(new long[] {100, 500, 600, 1100}, shadowOf(vibrator).getPattern());
		assertEquals(1, players.size()); // one ring for one end
		assertTrue(players.get(0).isPlaying());
		assertEquals("2", text(timer.findViewById(R.id.pomocount)));
		// The second pomodoro is counted on the same task.
		assertEquals(2, db.getFirstTask().getUsedPomo());
	}

	@Test
	public void restEndedDialogFinishesTaskForNextOrCancels() {
		db.insertTask("写报告");
		db.insertTask("读书");
		prefs.setState(4); // the app reopened after a rest ended
		TimerActivity timer = startTimer();
		// Next finishes the current task and starts a pomodoro on the following one, leaving 1
		// finished and 1 unfinished.
		click(R.id.tv_dialog_task_next);
		assertEquals(1, prefs.getState());
		assertEquals("读书", text(timer.findViewById(R.id.current_task_name)));
		assertEquals("1", text(timer.findViewById(R.id.endtaskcount)));
		assertEquals("1", text(timer.findViewById(R.id.nendtaskcount)));
		prefs.setState(4);
		// A second screen opened in state 4 shows the dialog again, and cancel there returns the
		// timer to idle.
		Robolectric.buildActivity(TimerActivity.class).setup();
		click(R.id.tv_dialog_task_cancel);
		assertEquals(0, prefs.getState());
	}

	@Test
	public void recreatedServiceResumesFromStoredStartTime() {
		// A pomodoro started 600 seconds ago is picked up with 1500 − 600 = 900 seconds left.
		prefs.setState(1);
		prefs.setStartTime(System.currentTimeMillis() - 600_000);
		assertEquals(900, createService().getSecond());
		idle(1);
		// One second later, the notification shows 14:59.
		assertEquals("14:59", text(notification().findViewById(R.id.notifi_time)));
		// A start 1501 seconds ago is past the pomodoro's end, and the recreated service resets to
		// 0. A start 1500 seconds ago, below, instead counts as just ended.
		prefs.setStartTime(System.currentTimeMillis() - 1_501_000);
		createService();
		assertEquals(0, prefs.getState());
		prefs.setState(1);
		prefs.setStartTime(System.currentTimeMillis() - 1_500_000);
		createService();
		assertEquals(2, prefs.getState());
		// a rest is measured against the break length (3 min), not the pomodoro length
		prefs.setState(3);
		prefs.setStartTime(System.currentTimeMillis() - 60_000);
		// 60 seconds into the 180-second break leaves 120 seconds, and the state stays at 3.
		assertEquals(120, createService().getSecond());
		assertEquals(3, prefs.getState());
	}

	@Test
	public void menuOpensTasksStatisticsSettingsAndAbout() {
		TimerActivity timer = startTimer();
		// Parallel arrays: each menu item and the screen it must start.
		int[] items = {R.id.pop_win_task, R.id.pop_win_sta, R.id.pop_win_set, R.id.pop_win_about};
		Class<?>[] screens = {TaskActivity.class, StatisticsActivity.class, SetActivity.class, AboutActivity.class};
		Intent started = null;
		for (int i = 0; i < items.length; i++) {
			timer.findViewById(R.id.img_main_set).performClick();
			PopupWindow pop = shadowOf(app).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(items[i]).performClick();
			assertFalse(pop.isShowing());
			IntentForResult next = shadowOf(timer).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
			// Only the settings screen is started for a result, with a non-negative request code;
			// the other items start their screens plainly.
			assertEquals(screens[i] == SetActivity.class, next.requestCode >= 0);
			started = next.intent;
		}
		// The last intent recorded is the about screen's, and building from it checks that the
		// return bar finishes that screen.
		Activity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		about.findViewById(R.id.rl_about_title_return).performClick();
		assertTrue(about.isFinishing());
	}
}
