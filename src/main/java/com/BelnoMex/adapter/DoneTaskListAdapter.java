/*
 * Feeds a list view with finished tasks from a list the caller passes in, showing each task's
 * creation date, finish date, name and pomodoro count. The same list object is read when rows are
 * drawn and shrunk when a row's delete icon is tapped. That tap also removes the database row by
 * task id, so the screen and storage change together.
 */
package com.BelnoMex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;

import java.text.SimpleDateFormat;
import java.util.List;

public class DoneTaskListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Task> taskList;
	private PomodoroDB dbhelper;

	public DoneTaskListAdapter(Context context, List<Task> taskList) {
		this.context = context;
		this.taskList = taskList;
		dbhelper = new PomodoroDB(this.context);
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty view instead of failing.
		return taskList == null ? 0 : taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position is used as the item id; it is not the task's database id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so any recycled view passed in is discarded.
		convertView = mInflater.inflate(R.layout.done_task_list_item, null);
		TextView tv_taskTime = (TextView) convertView
				.findViewById(R.id.create_time);
		TextView tv_finishTime = (TextView) convertView
				.findViewById(R.id.finish_time);
		TextView tv_taskName = (TextView) convertView
				.findViewById(R.id.task_name);
		TextView tv_usedpomo = (TextView) convertView
				.findViewById(R.id.tv_usedpomo_number);
		ImageView imgDelete = (ImageView) convertView
				.findViewById(R.id.img_delete);

		// 获取task   
		final Task task = taskList.get(position);
		// Only the day is shown, in the same year-month-day pattern that PomodoroDB uses to store
		// dates.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		tv_taskTime.setText(sdf.format(task.getCreateTime()));
		tv_finishTime.setText(sdf.format(task.getFinishTime()));
		tv_taskName.setText(task.getName());
		tv_usedpomo.setText(String.valueOf(task.getUsedPomo()));

		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes from the database first, then from the in-memory list at the position
				// captured when this row was drawn. notifyDataSetChanged redraws every row, so the
				// remaining rows capture their shifted positions.
				dbhelper.deleteOneTask(task.getId());
				taskList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
