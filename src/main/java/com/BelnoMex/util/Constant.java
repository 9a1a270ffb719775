/*
 * Holds shared constants: five timer states numbered 0 to 4, a second count, the database and
 * preferences file names, and a slash-wrapped external folder name.
 */
package com.BelnoMex.util;

public class Constant {
	//状态 未开始，番茄钟进行，番茄结束，休息进行，休息结束
	public static final int INITIALIZATION = 0;
	public static final int TASKING = 1;
	public static final int TASK_END = 2;
	public static final int RESTING = 3;
	public static final int REST_END = 4;
	
	
	public static final int Pomodoro_Second = 0;
	
	public static final String DB_name = "Pomodoro.db";
	public static final String SharedPreferences_Name = "PomoConfig";
	
	public static final String External_File_Name = "/Pomodoro/";

}
