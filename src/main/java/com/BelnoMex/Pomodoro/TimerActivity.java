/*
 * The app's main timer screen: a progress wheel counting down, a start/stop button, today's counts
 * and the current task name. Every branch reads the phase stored in SharePreferenceUtil but never
 * writes it. initTimeView and startOrStop use that phase to pick colours, icon and duration, and
 * to start or stop the TimeService singleton. Broadcasts carrying the remaining seconds move the
 * wheel. When a broadcast reports zero, endJob rings, records a finished work period and redraws
 * through initTimeView, which may open the rest or task dialog. init registers the receiver that
 * onDestroy unregisters.
 */
package com.BelnoMex.Pomodoro;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BelnoMex.bean.Task;
import com.BelnoMex.db.PomodoroDB;
import com.BelnoMex.service.TimeService;
import com.BelnoMex.update.UpdateChecker;
import com.BelnoMex.util.Constant;
import com.BelnoMex.util.SharePreferenceUtil;
import com.BelnoMex.view.ProgressWheel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class TimerActivity extends Activity  implements View.OnClickListener {

	private ImageView img_main_set;
	private ImageView imgButton;
	private RelativeLayout timer_layout;// 时间框背景
	private TextView pomocountTV, endtaskcountTV, nendtaskcountTV, current_taskTV;// 今日完成的番茄数、已完成的任务数、未完成的任务数、当前任务名

	private int taskcount = 0;// 未完成的任务数
	private int day_finishCount = 0;// 已完成的任务数
	/**
	 * Seconds shown as the wheel's text, formatted by formatTime.
	 */
	private int second;
	/**
	 * Wheel progress in degrees, where 360 is a full wheel; derived from remaining seconds and the
	 * phase length in minutes.
	 */
	private int degree;

	private PopupWindow pop;
	private TextView pop_win_task, pop_win_sta, pop_win_set, pop_win_about;

	private static final int SET_TIME_REQUEST_CODE = 1;
	/**
	 * Scratch holder that formatTime overwrites on each call before returning it.
	 */
	private String timeString;

	private ProgressWheel pw_clock;

	private PomodoroDB dbHelper = null;

	private MediaPlayer player;
	private SharePreferenceUtil sharePreferenceUtil;
	private Task currentTask = null;

	private Dialog restDialog, taskDialog;
	private View restDialogView, taskDialogView;
	private TimeService timeService;

	private TimeBroadCastReceiver timeBroadCastReceiver;
	private IntentFilter intentFilter;
	/**
	 * The filter registered in init admits only this action, and onReceive checks it again before
	 * reading extras.
	 */
	private static final String TIME_BROAD_ACTION = "com.BelnoMex.pomodoro.time";
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * The receiver posts message 0 when the countdown hits zero, so endJob runs from the message
	 * queue rather than inside onReceive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				endJob();
			}
		}

	};

	/**
	 * Time of the last back press in milliseconds; starting at 0 makes the first press always show
	 * the toast.
	 */
	private long backTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.clock_main);
		init();
		UmengUpdateAgent.update(this);
		UpdateChecker.checkForDialog(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Re-reads the first task and the counts whenever the screen returns, so changes made in
		// the database while other screens were open are shown.
		currentTask = dbHelper.getFirstTask();
		if (currentTask != null) {
			sharePreferenceUtil.setCurrentTaskName(currentTask.getName());
		}

		getTaskCount();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// Order matters below: the views, sharePreferenceUtil and dbHelper must all exist before
		// initTimeView reads the phase and paints them.
		timeService = TimeService.getInstance();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		timeBroadCastReceiver = new TimeBroadCastReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(TIME_BROAD_ACTION);

		timer_layout = (RelativeLayout) findViewById(R.id.timer_layout);

		// 设置按钮
		img_main_set = (ImageView) findViewById(R.id.img_main_set);
		img_main_set.setOnClickListener(this);

		pw_clock = (ProgressWheel) findViewById(R.id.pw_clock);

		// 开始按钮
		imgButton = (ImageView) findViewById(R.id.img_start);
		imgButton.setOnClickListener(this);

		pomocountTV = (TextView) findViewById(R.id.pomocount);
		endtaskcountTV = (TextView) findViewById(R.id.endtaskcount);
		nendtaskcountTV = (TextView) findViewById(R.id.nendtaskcount);
		current_taskTV = (TextView) findViewById(R.id.current_task_name);

		sharePreferenceUtil = new SharePreferenceUtil(this, SharePreferenceUtil.POMODORO_SP);

		dbHelper = new PomodoroDB(getApplicationContext());
		// 取第一个任务作为当前任务
		currentTask = dbHelper.getFirstTask();
		if (currentTask != null) {
			sharePreferenceUtil.setCurrentTaskName(currentTask.getName());
		}
		// 根据不同状态显示不同的界面
		initTimeView();

		initPopupWindow();

		// 注册广播
		localBroadcastManager.registerReceiver(timeBroadCastReceiver, intentFilter);
	}

	/**
	 * 根据不同状态显示不同的界面
	 */
	public void initTimeView() {

		// Each phase fixes the look and the full duration. The wheel always starts full: with a
		// 25-minute pomodoro, second = 1500 and degree = 1500 * 6 / 25 = 360.
		switch (sharePreferenceUtil.getState()) {
			case Constant.INITIALIZATION:
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_normal));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				imgButton.setImageResource(R.drawable.ic_start);
				second = sharePreferenceUtil.getPomodoroTime() * 60;
				degree = second * 6 / sharePreferenceUtil.getPomodoroTime();
				break;
			case Constant.TASKING:
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_task));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				imgButton.setImageResource(R.drawable.ic_stop);
				second = sharePreferenceUtil.getPomodoroTime() * 60;
				degree = second * 6 / sharePreferenceUtil.getPomodoroTime();
				break;
			// A work period has just ended: show the break length and ask through the rest dialog
			// whether to begin resting.
			case Constant.TASK_END:
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_normal));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				imgButton.setImageResource(R.drawable.ic_start);
				second = sharePreferenceUtil.getBreakTime() * 60;
				degree = second * 6 / sharePreferenceUtil.getBreakTime();
				showRestDialog();

				break;
			case Constant.RESTING:
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_rest));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_rest));
				imgButton.setImageResource(R.drawable.ic_stop);
				second = sharePreferenceUtil.getBreakTime() * 60;
				degree = second * 6/ sharePreferenceUtil.getBreakTime();
				break;
			// A break has just ended: show the pomodoro length and let the task dialog choose how
			// to continue.
			case Constant.REST_END:
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_normal));
				pw_clock.setRimColor(getResources().getColor(R.color.white));
				imgButton.setImageResource(R.drawable.ic_start);
				second = sharePreferenceUtil.getPomodoroTime() * 60;
				degree = second * 6/ sharePreferenceUtil.getPomodoroTime();
				showTaskDialog();

				break;
			default:
				break;
		}
		// Both values come from the branch taken; for an unknown phase they keep whatever the last
		// tick or call left.
		pw_clock.setProgress(degree);
		pw_clock.setText(formatTime(second));
	}

	/**
	 * 初始化弹出界面
	 */
	private void initPopupWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View popView = layoutInflater.inflate(R.layout.popup_window_set, null);
		pop_win_task = (TextView) popView.findViewById(R.id.pop_win_task);
		pop_win_task.setOnClickListener(this);

		pop_win_sta = (TextView) popView.findViewById(R.id.pop_win_sta);
		pop_win_sta.setOnClickListener(this);

		pop_win_set = (TextView) popView.findViewById(R.id.pop_win_set);
		pop_win_set.setOnClickListener(this);

		pop_win_about = (TextView) popView.findViewById(R.id.pop_win_about);
		pop_win_about.setOnClickListener(this);

		// PopupWindow uses its background drawable to handle touches outside it, so a fully
		// transparent one is set, letting an outside tap dismiss the menu without a visible frame.
		pop = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);

		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);

	}

	/**
	 * 显示休息状态的对话框
	 */
	private void showRestDialog() {
		// The dialog is not cancellable, so its OK button is the only way out. That button
		// silences the ring and calls startOrStop, which from TASK_END starts the break timer.
		restDialogView = getLayoutInflater().inflate(R.layout.dialog_rest, null);
		TextView tv_dialog_ok = (TextView) restDialogView.findViewById(R.id.tv_dialog_ok);
		tv_dialog_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				restDialog.dismiss();
				if (player != null && player.isPlaying()) {
					player.stop();
				}
				startOrStop();
			}
		});
		restDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		restDialog.setContentView(restDialogView);
		restDialog.setCancelable(false);
		restDialog.setCanceledOnTouchOutside(false);
		if (!restDialog.isShowing()) {
			restDialog.show();
		}
	}

	/**
	 * 显示任务选择对话框
	 */
	private void showTaskDialog() {
		// The dialog is built anew on each call and cannot be cancelled, so the user must pick one
		// of its three buttons.
		taskDialogView = getLayoutInflater().inflate(R.layout.dialog_task, null);
		TextView tv_dialog_task_last = (TextView) taskDialogView.findViewById(R.id.tv_dialog_task_last);
		TextView tv_dialog_task_next = (TextView) taskDialogView.findViewById(R.id.tv_dialog_task_next);
		TextView tv_dialog_cancel = (TextView) taskDialogView.findViewById(R.id.tv_dialog_task_cancel);

		// Continues with the same task by starting the next work period.
		tv_dialog_task_last.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				taskDialog.dismiss();
				if (player != null && player.isPlaying()) {
					player.stop();
				}
				startOrStop();
			}
		});

		// Finishes the current task, promotes the database's first remaining task to current,
		// refreshes the counts and then starts timing.
		tv_dialog_task_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				taskDialog.dismiss();
				if (player != null && player.isPlaying()) {
					player.stop();
				}
				if (currentTask != null) {
					dbHelper.finishTask(currentTask.getId());
				}
				currentTask = dbHelper.getFirstTask();
				if (currentTask != null) {
					sharePreferenceUtil.setCurrentTaskName(currentTask.getName());
				}
				getTaskCount();
				startOrStop();
			}
		});

		// Stops timing without starting another period, leaving the next step to the start button.
		tv_dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				taskDialog.dismiss();
				if (player != null && player.isPlaying()) {
					player.stop();
				}
				timeService.stopTiming(true);
			}
		});

		taskDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		taskDialog.setContentView(taskDialogView);
		taskDialog.setCancelable(false);
		taskDialog.setCanceledOnTouchOutside(false);
		if (!taskDialog.isShowing()) {
			taskDialog.show();
		}
	}

	/**
	 * 按下开始按钮时调用
	 */
	public void startOrStop() {

		// The start button toggles on the stored phase: INITIALIZATION, TASK_END and REST_END
		// start timing, while TASKING and RESTING stop it. Each branch also sets the matching icon
		// and colours.
		switch (sharePreferenceUtil.getState()) {
			case Constant.INITIALIZATION:
				imgButton.setImageResource(R.drawable.ic_stop);
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_task));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				timeService.startTiming(true);
				break;
			case Constant.TASKING:
				imgButton.setImageResource(R.drawable.ic_start);
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_normal));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				timeService.stopTiming(true);
				break;
			case Constant.TASK_END:
				imgButton.setImageResource(R.drawable.ic_stop);
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_rest));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_rest));
				timeService.startTiming(true);
				break;
			case Constant.RESTING:
				imgButton.setImageResource(R.drawable.ic_start);
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_normal));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				timeService.stopTiming(true);
				break;
			case Constant.REST_END:
				imgButton.setImageResource(R.drawable.ic_stop);
				timer_layout.setBackgroundColor(getResources().getColor(R.color.main_bg_task));
				pw_clock.setRimColor(getResources().getColor(R.color.progress_wheel_rim_task));
				timeService.startTiming(true);
				break;
			default:
				break;
		}
		// After any toggle the wheel is reset to full, and its text is taken from the service's
		// own seconds value rather than recomputed here.
		degree = 360;

		pw_clock.setProgress(degree);
		second = timeService.getSecond();
		pw_clock.setText(formatTime(second));
	}

	/**
	 * 播放响铃
	 */
	public void playRingTones() {
		String ringString = sharePreferenceUtil.getRingtones();

		// The previous end's player is done with: free it before making the next.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setLooping(false);
		// Left channel at 0.2, right at 0.8.
		player.setVolume(0.2f, 0.8f);
		Uri myUri = Uri.parse(ringString);
		// A bad ringtone URI is only logged; the player is still used below.
		try {
			player.setDataSource(getApplicationContext(), myUri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 闹钟音量不为0时才播放
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The sound plays only when the alarm stream volume is above zero, so a muted alarm
		// channel suppresses the ring entirely.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			try {
				player.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.start();
		}
	}

	/**
	 * 获取番茄数等信息
	 */
	public void getTaskCount() {
		// With no task left, the label falls back to the app name.
		if (currentTask != null) {
			current_taskTV.setText(currentTask.getName());
		} else {
			current_taskTV.setText(getString(R.string.app_name));
		}
		taskcount = dbHelper.getTaskCount();
		day_finishCount = dbHelper.getEndTaskCount();

		pomocountTV.setText(String.valueOf(dbHelper.getdayPomoCount()));
		endtaskcountTV.setText(String.valueOf(day_finishCount));
		nendtaskcountTV.setText(String.valueOf(taskcount));
	}

	/**
	 * 完成一个周期
	 */
	public void endJob() {
		// The ring is skipped when the stored ringtone setting equals the literal "无".
		if (!sharePreferenceUtil.getRingtones().equals("无")) {
			playRingTones();
		}
		// Only the end of a work period counts toward statistics: today's row is inserted the
		// first time and updated after that, and the current task's id is passed to
		// updateUsedPomo.
		if (sharePreferenceUtil.getState() == Constant.TASK_END) {
			if (!dbHelper.existsTodayStatistic()) {
				dbHelper.insertStatistic();
			} else {
				dbHelper.updateStatistic();
			}

			if (currentTask != null) {
				dbHelper.updateUsedPomo(currentTask.getId());
			}
			getTaskCount();
		}

		// Redraws for the new phase, which for TASK_END or REST_END also opens the matching
		// dialog.
		initTimeView();
	}

	/**
	 * Formats seconds as mm:ss, e.g. 1500 → "25:00", 605 → "10:05", 300 → "05:00", 65 → "01:05",
	 * 9 → "00:09".
	 */
	private String formatTime(int timeSecond) {
		// One minute or more: minutes are zero-padded below 10, and seconds are zero-padded below
		// 10 or written as "00" when the value is an exact number of minutes.
		if (timeSecond > 59) {
			if (timeSecond % 60 == 0) {
				timeString = ((timeSecond / 60 < 10 ? "0" : "") + timeSecond / 60 + ":" + "00");
			} else {
				if (timeSecond / 60 < 10) {
					if (timeSecond % 60 < 10) {
						timeString = ("0" + timeSecond / 60 + ":" + "0" + timeSecond % 60);
					} else {
						timeString = ("0" + timeSecond / 60 + ":" + timeSecond % 60);
					}
				} else {
					if (timeSecond % 60 < 10) {
						timeString = (timeSecond / 60 + ":" + "0" + timeSecond % 60);
					} else {
						timeString = (timeSecond / 60 + ":" + timeSecond % 60);
					}
				}

			}
		} else {
			// Under a minute the minutes part is always "00".
			if (timeSecond > 9) {
				timeString = "00:" + timeSecond;
			} else {
				timeString = "00:0" + timeSecond;
			}
		}
		return timeString;
	}

	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		// Popup entries open their screens and then close the menu; settings is opened for a
		// result so a changed pomodoro length can be shown on return.
		switch (v.getId()) {
			case R.id.img_main_set:
				pop.showAsDropDown(findViewById(R.id.img_main_set));
				break;
			case R.id.img_start:
				startOrStop();
				break;
			case R.id.pop_win_task:
				Intent intentTask = new Intent(TimerActivity.this, TaskActivity.class);
				startActivity(intentTask);
				pop.dismiss();
				break;
			case R.id.pop_win_sta:
				Intent intentSta = new Intent(TimerActivity.this, StatisticsActivity.class);
				startActivity(intentSta);
				pop.dismiss();
				break;
			case R.id.pop_win_set:
				Intent intentSet = new Intent(TimerActivity.this, SetActivity.class);
				startActivityForResult(intentSet, SET_TIME_REQUEST_CODE);
				pop.dismiss();
				break;
			case R.id.pop_win_about:
				Intent intentAbout = new Intent(TimerActivity.this, AboutActivity.class);
				startActivity(intentAbout);
				pop.dismiss();
				break;
		}

	}

	/**
	 * the second activity back parameter
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == SET_TIME_REQUEST_CODE && resultCode == RESULT_OK) {
			// 默认第一种状态
			if (sharePreferenceUtil.getState() == Constant.INITIALIZATION) {
				second = sharePreferenceUtil.getPomodoroTime() * 60;
				pw_clock.setText(formatTime(second));
			}
		}
	}

	/**
	 * 退出到后台运行
	 */
	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first passes through to the default back handling;
		// otherwise the press only records the time and shows a toast.
		if (System.currentTimeMillis() - backTime > 2000) {
			backTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次进入后台运行", Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in init.
		localBroadcastManager.unregisterReceiver(timeBroadCastReceiver);
		if (player != null) {
			player.release();
		}
	}

	//接受来自service传来的时间等数据
	public class TimeBroadCastReceiver extends BroadcastReceiver {
		/**
		 * Receives the countdown ticks and turns them into wheel progress and text.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(TIME_BROAD_ACTION)) {
				// A missing "second" extra defaults to a full pomodoro in seconds, so such a tick
				// redraws a full wheel rather than ending the period.
				int surplusSecond = intent.getIntExtra("second",sharePreferenceUtil.getPomodoroTime()*60);
				// Zero hands off to endJob through the handler; negative values are ignored.
				if (surplusSecond == 0) {
					handler.sendEmptyMessage(0);
				} else if (surplusSecond > 0) {
					if(sharePreferenceUtil.getState() == Constant.TASKING){
						// Progress is proportional to the seconds left: 750 of a 25-minute period
						// gives 750 * 6 / 25 = 180 degrees, half the wheel. In other phases degree
						// keeps its previous value.
						degree = surplusSecond * 6 / sharePreferenceUtil.getPomodoroTime();
					}else if(sharePreferenceUtil.getState() == Constant.RESTING){
						degree = surplusSecond * 6 /sharePreferenceUtil.getBreakTime();
					}
					pw_clock.setProgress(degree);
					pw_clock.setText(formatTime(surplusSecond));
				}
			}
		}
	}
}
