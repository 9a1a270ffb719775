/*
 * Settings screen that stores the break length (1–10) and the pomodoro length (20–60), a silent
 * flag and an alert sound, all through one SharePreferenceUtil. Each picker change and each silent
 * toggle is written to preferences at once, so the screen has no save step. The sound row opens
 * the system ringtone picker, and onActivityResult stores either the picked URI string or the 无
 * marker. The first scroll of the pomodoro picker shows a one-time warning. onCreate must build
 * the preference helper before initData, because initData reads it and attaches the listeners that
 * write it.
 */
package com.BelnoMex.Pomodoro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.Formatter;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BelnoMex.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * The activity is both the number formatter and the scroll listener for both pickers, so
 * onScrollStateChange must tell them apart by view id.
 */
public class SetActivity extends Activity implements Formatter,
		OnScrollListener {
	private NumberPicker npRestTime;
	private NumberPicker npPomodoro;

	private ImageView imgSilent;

	private RelativeLayout rLayoutBell;

	private LinearLayout lLayoutFeedBack;

	private TextView tvSetBall;

	private SharePreferenceUtil sharePreferenceUtil;

	/**
	 * Current alert sound, or null when none is set (stored as 无). It is passed to the picker so
	 * the current sound is preselected.
	 */
	private Uri pickedUri;

	/**
	 * Request code for the ringtone picker, matched again in onActivityResult.
	 */
	public static final int ButtonRingtone = 0;

	// 标题
	private RelativeLayout rl_set_title_return;

	private View.OnClickListener rLayoutBell_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "设置提示音");
			// With no sound set, the picker opens with no preselection.
			if (pickedUri != null) {
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
						pickedUri);
			}
			startActivityForResult(intent, ButtonRingtone);
		}
	};

	private View.OnClickListener lLayoutFeedBack_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FeedbackAgent agent = new FeedbackAgent(SetActivity.this);
			agent.startFeedbackActivity();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉自带标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.set_main);
		// Must exist before initData, which reads stored values and wires listeners that write
		// them.
		sharePreferenceUtil = new SharePreferenceUtil(SetActivity.this,
				SharePreferenceUtil.POMODORO_SP);
		initWidget();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		npRestTime = (NumberPicker) this.findViewById(R.id.np_rest);
		npPomodoro = (NumberPicker) this.findViewById(R.id.np_pomodoro);
		imgSilent = (ImageView) this.findViewById(R.id.img_silent);
		rLayoutBell = (RelativeLayout) this.findViewById(R.id.rlayout_bells);
		tvSetBall = (TextView) this.findViewById(R.id.tvSetBall);
		lLayoutFeedBack = (LinearLayout) this.findViewById(R.id.lLayout_feedback);
		rLayoutBell.setOnClickListener(rLayoutBell_onClick);
		lLayoutFeedBack.setOnClickListener(lLayoutFeedBack_onClick);

		rl_set_title_return = (RelativeLayout) this
				.findViewById(R.id.rl_set_title_return);
		rl_set_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Returns RESULT_OK with an empty intent, because every setting has already been
				// saved.
				SetActivity.this.setResult(RESULT_OK, intent);
				SetActivity.this.finish();
			}
		});
	}

	private void initData() {
		npRestTime.setFormatter(this);
		npRestTime.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// Each step of the wheel is saved at once.
				sharePreferenceUtil.setBreakTime(newVal);
			}
		});
		npRestTime.setOnScrollListener(this);
		// The range is set before setValue, so the stored value is not clamped to the picker's
		// default range.
		npRestTime.setMinValue(1);
		npRestTime.setMaxValue(10);
		npRestTime.setValue(sharePreferenceUtil.getBreakTime());

		npPomodoro.setFormatter(this);
		npPomodoro.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				sharePreferenceUtil.setPomodoroTime(newVal);
			}
		});
		npPomodoro.setOnScrollListener(this);
		npPomodoro.setMinValue(20);
		npPomodoro.setMaxValue(60);
		npPomodoro.setValue(sharePreferenceUtil.getPomodoroTime());

		// The icon mirrors the stored flag; imgSilentClick keeps the two in step afterwards.
		if (sharePreferenceUtil.getSilent()) {
			imgSilent.setImageResource(R.drawable.on);
		} else {
			imgSilent.setImageResource(R.drawable.off);
		}
		// 初始化铃声显示
		if (sharePreferenceUtil.getRingtones().equals("无")) {
			tvSetBall.setText("无");
			pickedUri = null;
		} else {
			// Any other stored value is a URI string written by onActivityResult. A sound that can no
			// longer be found has no Ringtone, so its URI is shown instead of a title.
			pickedUri = Uri.parse(sharePreferenceUtil.getRingtones());
			Ringtone bell = RingtoneManager.getRingtone(SetActivity.this, pickedUri);
			tvSetBall.setText(bell == null ? pickedUri.toString()
					: bell.getTitle(SetActivity.this));
		}
	}

	/**
	 * Flips the stored flag and swaps the icon in the same branch, so the display never drifts
	 * from the preference.
	 */
	public void imgSilentClick(View view) {
		if (sharePreferenceUtil.getSilent()) {
			sharePreferenceUtil.setSilent(false);
			imgSilent.setImageResource(R.drawable.off);
		} else {
			sharePreferenceUtil.setSilent(true);
			imgSilent.setImageResource(R.drawable.on);
		}
	}

	@Override
	public void onScrollStateChange(NumberPicker picker, int scrollState) {
		// The id check keeps the warning to the pomodoro picker. The flag is cleared before the
		// dialog shows, and it is stored in preferences, so the warning appears once across
		// launches.
		if (sharePreferenceUtil.isFirstEditPomodoroTime()
				&& picker.getId() == R.id.np_pomodoro) {
			sharePreferenceUtil.setFirstEditPomodoroTime(false);
			showWarningDialog();
		}
	}

	// 显示警示对话框
	private void showWarningDialog() {
		final Dialog warningDialog = new Dialog(SetActivity.this,
				R.style.transparentFrameWindowStyle);
		View warningDialogView = getLayoutInflater().inflate(
				R.layout.dialog_warning_edit, null);
		TextView tv_warning_edit_ok = (TextView) warningDialogView
				.findViewById(R.id.tv_warning_edit_ok);
		tv_warning_edit_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				warningDialog.dismiss();
			}
		});
		warningDialog.setContentView(warningDialogView);
		// Back and outside touches are blocked, so only the OK text closes the dialog.
		warningDialog.setCancelable(false);
		warningDialog.setCanceledOnTouchOutside(false);
		if (!warningDialog.isShowing())
			warningDialog.show();
	}

	@Override
	public String format(int value) {
		return String.valueOf(value);
	}

	/**
	 * 返回结果处理
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves both the stored sound and pickedUri unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ButtonRingtone:
				pickedUri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				// A null picked URI is stored and shown as 无, which matches the check in initData.
				if (pickedUri != null) {
					sharePreferenceUtil.setRingtones(pickedUri.toString());
					// getRingtone can return null, and then the URI string is shown instead of a
					// title.
					Ringtone bell = RingtoneManager.getRingtone(SetActivity.this, pickedUri);
					tvSetBall.setText(bell == null ? pickedUri.toString()
							: bell.getTitle(SetActivity.this));
				} else {
					sharePreferenceUtil.setRingtones("无");
					tvSetBall.setText("无");
				}
				break;

			default:
				break;
			}
		}
	}

}
