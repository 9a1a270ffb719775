/*
 * Shows unfinished tasks by name and creation date and keeps their order in two places. update
 * reorders the in-memory list and redraws it, then update_DB rewrites orderID values in the
 * database. update_DB reads the moved task from the already reordered list, so update has to run
 * before it for the same move.
 */
package com.BelnoMex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BelnoMex.Pomodoro.R;
import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;

import java.text.SimpleDateFormat;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Task> taskList;
	private PomodoroDB dbhelper;

	public boolean isHidden = true;

	public TaskListAdapter(Context context, List<Task> taskList) {
		this.context = context;
		this.taskList = taskList;
		dbhelper = new PomodoroDB(this.context);
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return taskList == null ? 0 : taskList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.task_list_item, null);
		TextView tv_taskTime = (TextView) convertView
				.findViewById(R.id.create_time);

		TextView tv_taskName = (TextView) convertView
				.findViewById(R.id.task_name);

		// 获取task
		final Task task = taskList.get(position);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		tv_taskTime.setText(sdf.format(task.getCreateTime()));
		tv_taskName.setText(task.getName());

		return convertView;
	}

	//Task的顺序
	public void update(int start, int down) {
		Task startTask = taskList.get(start);
		taskList.remove(start);
		taskList.add(down, startTask);
		notifyDataSetChanged();
	}

	//更新数据库Task的顺序
	public void update_DB(int ori_orderID, int new_orderID) {
		// orderIDs count from 1, so orderID n sits at list index n-1, and the task found there
		// after update is the moved one.
		Task selectedTask = taskList.get(new_orderID - 1);
		int id = selectedTask.getId();
		// Moving up, e.g. from 5 to 2, shifts the tasks at 2..4 to 3..5 before the moved task
		// takes 2. Moving down does the reverse, and equal values change nothing.
		if (ori_orderID > new_orderID) {
			dbhelper.update_loop(ori_orderID, new_orderID, true);
			dbhelper.update_orderID(new_orderID, id);
		} else if (ori_orderID < new_orderID) {
			dbhelper.update_loop(ori_orderID, new_orderID, false);
			dbhelper.update_orderID(new_orderID, id);
		}
	}
}
