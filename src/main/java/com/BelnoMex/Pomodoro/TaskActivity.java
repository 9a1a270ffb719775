/*
 * Shows the user's tasks in two lists, undone and done, both read from PomodoroDB, and lets the
 * user add, rename, delete or finish tasks through dialogs. After each change, init runs again. It
 * reloads both lists from the database and rebinds fresh adapters, so the screen always mirrors
 * stored data. A long press on an undone row opens a small action menu placed near that row. A
 * "more" control shows or hides an extra menu panel.
 */
package com.BelnoMex.Pomodoro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelnoMex.adapter.DoneTaskListAdapter;
import com.BelnoMex.adapter.TaskListAdapter;
import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;
import com.BelnoMex.view.TaskListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TaskActivity extends Activity implements AdapterView.OnItemLongClickListener{
	private TaskListView taskListView;
	
	private ListView doneTaskListView;
	private RelativeLayout rl_task_title_return;
	private int width;
	private int height;
	private List<Task> listTask;
	private List<Task> doneListTask;
	private TaskListAdapter taskListAdapter;
	private DoneTaskListAdapter doneTaskListAdapter;
	private PomodoroDB pomodoroDB;
	/**
	 * A second database object used only to read done tasks; every write in this class goes
	 * through pomodoroDB.
	 */
	private PomodoroDB pomodoroDB2;
	private Dialog taskDialog;
	/**
	 * Set by each long press and read later by the action menu's click handler, so it holds the
	 * task whose menu is open.
	 */
	private Task selectedTask;
	private View mMoreView;
	private View mMoreMenuView;
	private ImageView mMoreImage;
	/**
	 * True means the extra menu is hidden and the next click on mMoreView will show it.
	 */
	private boolean mShowMenu = true;

	/**
	 * Mode flags passed to addOrEditTask to choose between inserting and renaming.
	 */
	private final int ADD_TASK = 0;
    private final int EDIT_TASK = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.task_main);
		
		init();
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Reloads both lists whenever the activity returns to the foreground, so changes made
        // elsewhere appear.
        init();
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	
	/**
	 * Queries undone and done tasks, wraps each list in a new adapter and registers the click
	 * listeners again. It is not reset by reloading, so mShowMenu keeps its toggle state across
	 * calls.
	 */
	protected void init() {
		pomodoroDB = new PomodoroDB(getApplicationContext());
		listTask = pomodoroDB.getAllUndoneTasks();
		pomodoroDB2 = new PomodoroDB(getApplicationContext());
		doneListTask = pomodoroDB2.getAllDoneTasks();
		taskListView = (TaskListView) findViewById(R.id.task_list_view);
		taskListAdapter = new TaskListAdapter(getApplicationContext(), listTask);
		taskListView.setAdapter(taskListAdapter);
		
		doneTaskListView = (ListView) findViewById(R.id.lv_done_task);
		doneTaskListAdapter = new DoneTaskListAdapter(getApplicationContext(), doneListTask);
		doneTaskListView.setAdapter(doneTaskListAdapter);
		
		taskListView.setOnItemLongClickListener(this);
		rl_task_title_return = (RelativeLayout) findViewById(R.id.rl_task_title_return);
		rl_task_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskActivity.this.finish();
			}
		});
		
		mMoreView = findViewById(R.id.more);
		mMoreMenuView = findViewById(R.id.moremenu);
		mMoreImage = (ImageView) findViewById(R.id.more_image);
		mMoreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Each click flips the panel's visibility and swaps the arrow image to match.
				if (mShowMenu) {
					mMoreMenuView.setVisibility(View.VISIBLE);
					mMoreImage.setImageResource(R.drawable.more_down);
					mShowMenu = false;
				}else {
					mMoreMenuView.setVisibility(View.GONE);
					mMoreImage.setImageResource(R.drawable.more_up);
					mShowMenu = true;
				}
			}
		});
		}

	
	public void addTaskOnClick(View view) {
		// The add mode ignores the name and id, so null and 0 are only placeholders.
		addOrEditTask(ADD_TASK, null, 0);
	}


	/**
	 * In EDIT_TASK mode, taskName fills the text field and taskId picks the row to update. In
	 * ADD_TASK mode, both are ignored.
	 */
	private void addOrEditTask(final int flag, String taskName, final int taskId) {
		View addTaskDialogView = getLayoutInflater().inflate(
				R.layout.dialog_add_task, null);
		final EditText et_add_task_name = (EditText) addTaskDialogView
				.findViewById(R.id.et_add_task_name);
        if(flag == EDIT_TASK) {
            et_add_task_name.setText(taskName);
        }
		TextView tv_add_task_ok = (TextView) addTaskDialogView
				.findViewById(R.id.tv_add_task_ok);
		TextView tv_add_task_cancel = (TextView) addTaskDialogView
				.findViewById(R.id.tv_add_task_cancel);
		tv_add_task_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		
                // The entered text is trimmed before it is stored, so a blank entry is saved as an
                // empty name.
                taskDialog.dismiss();
                if(flag == EDIT_TASK) {
                    pomodoroDB.updateOneTask(taskId, et_add_task_name.getText()
                            .toString().trim());
                }
                else if (flag == ADD_TASK) {
                    pomodoroDB.insertTask(et_add_task_name.getText()
                            .toString().trim());
                    // Only adding raises today's task count. Delete lowers it, while edit and
                    // finish leave it unchanged.
                    pomodoroDB.addTodayTaskNumber();
                }
                // Rebuilds both lists so the new or renamed task shows at once.
                init();

			}
		});

		tv_add_task_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taskDialog.dismiss();
			}
		});
		// The click handlers read the taskDialog field only when clicked, which is after this
		// assignment.
		taskDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		taskDialog.setContentView(addTaskDialogView);
		// Back presses and outside touches do nothing, so only the two buttons close the dialog.
		taskDialog.setCancelable(false);
		taskDialog.setCanceledOnTouchOutside(false);
		taskDialog.show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Takes the task straight from listTask by row position, because that same list backs the
		// adapter.
		selectedTask = listTask.get(position);
		String[] items = {"删除","编辑","已完成"};
        
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.transparentFrameWindowStyle);
        AlertDialog mydialog = builder.setTitle(selectedTask.getName())
	                        .setIcon(android.R.drawable.ic_dialog_info)
	                        .setItems(items, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                                // which is the item's index in items. 0 deletes, 1 opens the
	                                // rename dialog and 2 moves the task to the done list.
	                                switch(which) {
	                                    case 0:
	                                    	pomodoroDB.deleteOneTask(selectedTask.getId());
	                                    	pomodoroDB.decTodayTaskNumber();
	                                    	init();
	                                        break;
	                                    case 1:
	                                        addOrEditTask(EDIT_TASK, selectedTask.getName(),
	                                                      selectedTask.getId());
	                                        break;
	                                    case 2:
	                                    	pomodoroDB.finishTask(selectedTask.getId());
	                                    	init();
	                                        break;
	                                }
	                            }
	                        }).create();
          // Show the menu semi-transparent, near the pressed row
          Window dialogWindow = mydialog.getWindow();
          WindowManager.LayoutParams lParams = dialogWindow.getAttributes();
          lParams.alpha = 0.8f;
          lParams.gravity = Gravity.TOP;
          // Places the menu below the pressed row's top. For example, a row whose top is 300 px
          // gives y = 380 px from the window's top.
          lParams.y = view.getTop() + 80;
          // The width is set in raw pixels, not dp.
          lParams.width = 60;
          dialogWindow.setAttributes(lParams);
          mydialog.show();
		
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
}
