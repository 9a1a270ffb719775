/*
 * Splits touches into two paths. onInterceptTouchEvent hit-tests each press against the handle of
 * the row beneath it, and only a hit claims the gesture by recording dragPosition. onTouchEvent
 * then owns that gesture and acts only on release, asking the adapter to reorder both its rows and
 * the stored order. dragPosition is the only state carried between the two calls.
 */
package com.BelnoMex.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.adapter.TaskListAdapter;

/**
 * The list of unfinished tasks. A press on a row's drag handle picks that task up; the release
 * over another row drops it there, in the list and in the database. Presses elsewhere on a row
 * are left to the ListView, so long presses still open the task menu.
 */
public class TaskListView extends ListView {
	/**
	 * Holds the adapter position of the picked-up row, or INVALID_POSITION while no drag is in
	 * progress.
	 */
	private int dragPosition = INVALID_POSITION;

	public TaskListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Children exist only for visible rows, so the child index is the adapter position
				// minus the first visible position.
				View row = getChildAt(position - getFirstVisiblePosition());
				View handle = row.findViewById(R.id.drag_list_item_image);
				// The handle's rectangle starts in the handle's own coordinates.
				// offsetDescendantRectToMyCoords shifts it into the list's coordinates so it can
				// be compared with the event's x and y.
				Rect hit = new Rect(0, 0, handle.getWidth(), handle.getHeight());
				offsetDescendantRectToMyCoords(handle, hit);
				if (hit.contains(x, y)) {
					dragPosition = position;
					// Returning true steals the rest of the gesture. Later events then go to
					// onTouchEvent, and the row never sees this press as a click or long press.
					return true;
				}
			}
		}
		// A press anywhere else takes the normal ListView path, which keeps long presses working.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside a drag, every event is handled as a plain ListView event.
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP) {
			int dropPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Releasing outside any row, or back on the starting row, changes nothing. For
			// example, dragging row 0 onto row 2 calls update(0, 2) and then update_DB(1, 3).
			if (dropPosition != INVALID_POSITION && dropPosition != dragPosition) {
				TaskListAdapter adapter = (TaskListAdapter) getAdapter();
				adapter.update(dragPosition, dropPosition);
				// orderIDs are list positions + 1
				adapter.update_DB(dragPosition + 1, dropPosition + 1);
			}
		}
		// The position is cleared on cancel as well as on release, so an interrupted drag does not
		// make the next gesture count as a drag.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragPosition = INVALID_POSITION;
		}
		// Every event of a drag is consumed, moves included, and moves change nothing until the
		// release.
		return true;
	}
}
