/*
 * Wraps one private SharedPreferences file with typed getters and setters for the current task
 * name, durations, sound options, timer state and start time. The constructor opens the file named
 * by the caller and keeps a single editor for every write. Each setter puts one key and commits
 * synchronously, so the value is stored before it returns. Getters return fixed defaults when a
 * key is absent.
 */
package com.BelnoMex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	/**
	 * Public and not final, so it can be reassigned; it starts as the preferences file name from
	 * Constant.
	 */
	public static String POMODORO_SP = Constant.SharedPreferences_Name;

	public SharePreferenceUtil(Context context, String name) {
		this.sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.editor = sp.edit();
	}

	public void setCurrentTaskName(String currentTaskName) {
		editor.putString("currentTaskName", currentTaskName);
		editor.commit();
	}

	public String getCurrentTaskName() {
		return sp.getString("currentTaskName", "");
	}

	public void setPomodoroTime(int pomodoroTime) {
		editor.putInt("pomodoroTime", pomodoroTime);
		editor.commit();
	}

	public int getPomodoroTime() {
		return sp.getInt("pomodoroTime", 25);
	}

	public void setBreakTime(int breakTime) {
		editor.putInt("breakTime", breakTime);
		editor.commit();
	}

	public int getBreakTime() {
		return sp.getInt("breakTime", 3);
	}

	public void setSilent(boolean silent) {
		editor.putBoolean("silent", silent);
		editor.commit();
	}

	public boolean getSilent() {
		return sp.getBoolean("silent", true);
	}

	public void setRingtones(String ringtones) {
		editor.putString("ringtones", ringtones);
		editor.commit();
	}

	public String getRingtones() {
		return sp.getString("ringtones", "无");
	}

	public void setState(int state) {
		editor.putInt("state", state);
		editor.commit();
	}

	public int getState() {
		// Falls back to INITIALIZATION (0), so a file with no stored state reads as not started.
		return sp.getInt("state", Constant.INITIALIZATION);
	}

	public void setStartTime(long startTime) {
		editor.putLong("startTime", startTime);
		editor.commit();
	}

	public long getStartTime() {
		// 0 is returned when no start time has been stored.
		return sp.getLong("startTime", 0L);
	}

	public void setFirstEditPomodoroTime(boolean isFirstEditPomodoroTime) {
		editor.putBoolean("isFirstEditPomodoroTime", isFirstEditPomodoroTime);
		editor.commit();
	}

	public boolean isFirstEditPomodoroTime() {
		return sp.getBoolean("isFirstEditPomodoroTime", true);
	}
}
