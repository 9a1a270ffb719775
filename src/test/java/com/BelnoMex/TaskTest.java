/*
 * Drives the tasks screen through its real views. open inserts tasks and sets up TaskActivity, and
 * helpers read the rows the list has laid out, fill the add/edit dialog, and send raw touch events
 * so the list's own gesture handling runs. Each test checks both the database through PomodoroDB
 * and the rows shown, so every action is seen to reach both.
 */
package com.BelnoMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.Pomodoro.TaskActivity;
import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 and 9: the tasks screen. */
public class TaskTest extends AppTest {

	/**
	 * Tasks are inserted before setup so the screen loads them when it is created.
	 */
	private TaskActivity open(String... tasks) {
		for (String task : tasks) {
			db.insertTask(task);
		}
		return Robolectric.buildActivity(TaskActivity.class).setup().get();
	}

	/** The names the list's rows show, top down. */
	private static List<String> shown(ListView list) {
		// Runs pending main-thread work first, so the list has laid out its rows after any adapter
		// change. Only laid-out children are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.task_name)).getText().toString());
		}
		return names;
	}

	private static List<String> names(List<Task> tasks) {
		List<String> names = new ArrayList<>();
		for (Task task : tasks) {
			names.add(task.getName());
		}
		return names;
	}

	private static ListView tasks(TaskActivity activity) {
		return (ListView) activity.findViewById(R.id.task_list_view);
	}

	/** A finger held on a row's name, away from its drag handle. */
	private AlertDialog longPress(TaskActivity activity, int position) {
		ListView list = tasks(activity);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position);
		// Presses 5 pixels in from the row's left edge at mid-height, away from the handle, so
		// TaskListView leaves the gesture to ListView. idle(1) passes the long-press timeout
		// before the release.
		touch(list, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + row.getHeight() / 2);
		idle(1);
		touch(list, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + row.getHeight() / 2);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Fills the shown add/edit dialog with name and presses ok (or cancel). */
	private static void answer(String name, boolean ok) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_add_task_name)).setText(name);
		// Both ok and cancel must close the dialog, which is checked next.
		dialog.findViewById(ok ? R.id.tv_add_task_ok : R.id.tv_add_task_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void addButtonAddsTrimmedTaskCountsItAndListsIt() {
		// A statistic row for today exists first, so the count of today's tasks has a row to
		// change.
		db.insertStatistic();
		TaskActivity activity = open();
		ArrayList<View> found = new ArrayList<>();
		// The add button is found by its content description rather than by an id.
		activity.getWindow().getDecorView().findViewsWithText(found, "添加任务",
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		// Cancelling the dialog adds nothing.
		answer("丢掉", false);
		found.get(0).performClick();
		// Surrounding spaces are trimmed before the task is saved.
		answer("  写报告 ", true);
		assertEquals(Arrays.asList("写报告"), names(db.getAllUndoneTasks()));
		// Adding a task raises today's task count from 0 to 1.
		assertEquals(1, db.getTodayTaskNumber());
		assertEquals(Arrays.asList("写报告"), shown(tasks(activity)));
	}

	@Test
	public void longPressMenuDeletesEditsAndFinishes() {
		db.insertStatistic();
		TaskActivity activity = open("A", "B", "C");
		// A long press on the first row opens a menu titled with that task's name and three items.
		AlertDialog menu = longPress(activity, 0);
		assertTrue(menu.isShowing());
		assertEquals("A", shadowOf(menu).getTitle());
		assertEquals(Arrays.asList("删除", "编辑", "已完成"), Arrays.asList(shadowOf(menu).getItems()));
		// Item 0 deletes A, and today's count goes from 0 to -1, so deleting counts down.
		shadowOf(menu).clickOnItem(0);
		assertEquals(Arrays.asList("B", "C"), names(db.getAllUndoneTasks()));
		assertEquals(-1, db.getTodayTaskNumber());
		assertEquals(Arrays.asList("B", "C"), shown(tasks(activity)));

		// Item 1 on the second row, C, opens the edit dialog prefilled with C. Renaming it to D
		// keeps its place in the list.
		shadowOf(longPress(activity, 1)).clickOnItem(1);
		assertEquals("C", ((EditText) ShadowDialog.getLatestDialog()
				.findViewById(R.id.et_add_task_name)).getText().toString());
		answer("D", true);
		assertEquals(Arrays.asList("B", "D"), shown(tasks(activity)));

		// Item 2 on the first row, B, finishes it: B leaves the undone list and appears in the
		// done list once that is unfolded.
		shadowOf(longPress(activity, 0)).clickOnItem(2);
		assertEquals(Arrays.asList("D"), names(db.getAllUndoneTasks()));
		assertEquals(Arrays.asList("D"), shown(tasks(activity)));
		activity.findViewById(R.id.more).performClick();
		assertEquals(Arrays.asList("B"), shown((ListView) activity.findViewById(R.id.lv_done_task)));
		// Finishing a task leaves today's count at -1.
		assertEquals(-1, db.getTodayTaskNumber());
	}

	@Test
	public void moreListFoldsShowsDoneTasksNewestFirstAndDeletes() {
		// Both tasks are finished, and then "old" is given yesterday's finish date, so the done
		// list's order can be checked newest first.
		db.insertTask("old");
		db.insertTask("new");
		List<Task> undone = db.getAllUndoneTasks();
		db.finishTask(undone.get(0).getId());
		db.finishTask(undone.get(1).getId());
		SQLiteDatabase file = SQLiteDatabase.openDatabase(PomodoroDB.path, null,
				SQLiteDatabase.OPEN_READWRITE);
		file.execSQL("update task set finishTime=date('now','localtime','-1 day') where name='old'");
		file.close();
		TaskActivity activity = open();
		View more = activity.findViewById(R.id.more);
		View menu = activity.findViewById(R.id.moremenu);
		ListView done = (ListView) activity.findViewById(R.id.lv_done_task);
		// The done section starts folded.
		assertEquals(View.GONE, menu.getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(Arrays.asList("new", "old"), shown(done));

		// The delete icon on the top row removes "new" from both the database and the shown list.
		done.getChildAt(0).findViewById(R.id.img_delete).performClick();
		assertEquals(Arrays.asList("old"), names(db.getAllDoneTasks()));
		assertEquals(Arrays.asList("old"), shown(done));
		// A second press on the same button folds the section again.
		more.performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void backBarFinishesScreen() {
		TaskActivity activity = open();
		activity.findViewById(R.id.rl_task_title_return).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds a single-pointer event in list coordinates, dispatches it and recycles it.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void draggingHandleMovesTaskAndSavesOrder() {
		TaskActivity activity = open("A", "B", "C");
		ListView list = tasks(activity);
		shadowOf(Looper.getMainLooper()).idle();
		View first = list.getChildAt(0);
		View handle = first.findViewById(R.id.drag_list_item_image);
		View last = list.getChildAt(2);
		// Presses the centre of the first row's handle; the row's offset plus the handle's offset
		// inside the row gives list coordinates.
		touch(list, MotionEvent.ACTION_DOWN, first.getLeft() + handle.getLeft() + handle.getWidth() / 2,
				first.getTop() + handle.getTop() + handle.getHeight() / 2);
		// Releases over the third row. No move events are needed, because the drop position is
		// read only on release.
		touch(list, MotionEvent.ACTION_UP, last.getLeft() + last.getWidth() / 2,
				last.getTop() + last.getHeight() / 2);
		// A moves from first to last in both the stored order and the shown rows.
		assertEquals(Arrays.asList("B", "C", "A"), names(db.getAllUndoneTasks()));
		assertEquals(Arrays.asList("B", "C", "A"), shown(list));
	}
}
