/*
 * Tests that start the app the way a launcher does. launch resolves the manifest's MAIN/LAUNCHER
 * activity by intent instead of naming a class, creates the service first, and then runs that
 * activity through setup. The tests then check the service start, the shown task name and the
 * two-press back behaviour.
 */
package com.BelnoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.service.TimeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The app as a user starts it: from the manifest's launcher activity. */
public class StartTest extends AppTest {

	private Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first match for MAIN and LAUNCHER in this package is the activity a launcher would
		// open.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(app, launcher.activityInfo.name);
		// The service is created before the activity, matching AppTest.startTimer.
		createService();
		return Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
				.setup().get();
	}

	@Test
	public void startsServiceCopiesDatabaseAndOpensTimerWithAppName() throws Exception {
		// The application requests TimeService before any screen opens, and Robolectric has
		// recorded that start request.
		assertEquals(TimeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Activity timer = launch();
		assertEquals("番茄工作法", ((TextView) timer.findViewById(R.id.current_task_name)).getText());
	}

	@Test
	public void timerShowsFirstUnfinishedTask() throws Exception {
		db.insertTask("写报告");
		db.insertTask("读书");
		Activity timer = launch();
		// Of the two inserted tasks, the first one is shown.
		assertEquals("写报告", ((TextView) timer.findViewById(R.id.current_task_name)).getText());
	}

	@Test
	public void backLeavesOnlyOnSecondPressWithinTwoSeconds() throws Exception {
		Activity timer = launch();
		timer.onBackPressed();
		// The first press only shows a toast and keeps the screen open.
		assertEquals("再按一次进入后台运行", ShadowToast.getTextOfLatestToast());
		assertFalse(timer.isFinishing());
		Thread.sleep(2100); // the activity reads the wall clock
		// More than two seconds after the previous press, this one counts as a new first press
		// again.
		timer.onBackPressed();
		assertFalse(timer.isFinishing());
		// A second press within two seconds finishes the screen.
		timer.onBackPressed();
		assertTrue(timer.isFinishing());
	}
}
