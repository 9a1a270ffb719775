/*
 * Wraps the app's SQLite file on external storage and turns two tables into Java objects. The task
 * table holds each to-do item with its position and completion state. The statistic table holds
 * rows of daily counters keyed by date. Dates are stored as day-only text in sdf's pattern, and
 * every date-filtered query builds today's or yesterday's string and compares it for exact
 * equality, so all writers must use the same pattern. Unfinished tasks carry orderID values from 1
 * that the reorder methods shift; finishing a task sets its orderID to 0 and isEnd to the text
 * true.
 */
package com.BelnoMex.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.Toast;

import com.BelnoMex.bean.Statistic;
import com.BelnoMex.bean.Task;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PomodoroDB {

	/**
	 * Stays null when the file was missing at construction, so every other method needs the file
	 * to exist when this object is built.
	 */
	private SQLiteDatabase db;
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/Pomodoro/Pomodoro.db";
	/**
	 * One formatter is shared for writing and parsing every date column. SimpleDateFormat keeps
	 * internal state, so one instance shouldn't be used from several threads at once.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	Calendar c = Calendar.getInstance();

	public PomodoroDB(Context context) {
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(context, "数据文件丢失，建议重新安装程序",
					Toast.LENGTH_LONG).show();
		} else {
			db = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
		}
	}

	// ****************************task表************************************
	/**
	 * 查询未完成的task
	 * 
	 * @return
	 */
	public List<Task> getAllUndoneTasks() {
		List<Task> list = new ArrayList<Task>();
		// Returned in orderID order, so list index i holds orderID i+1 when the IDs run
		// consecutively from 1.
		String sqlString = "select * from task where isEnd='false' order by orderID asc";
		Cursor c = db.rawQuery(sqlString, null);
		// Declared outside the loop, so if a row's date text fails to parse, that date and any
		// later one in the row keep the previous row's values, or null on the first row.
		Date createTime = null;
		Date finishTime = null;

		while (c.moveToNext()) {

			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			int orderID = c.getInt(c.getColumnIndex("orderID"));
			int usedPomo = c.getInt(c.getColumnIndex("usedPomo"));
			try {
				createTime = sdf.parse(c.getString(c.getColumnIndex("createTime")));
				finishTime = sdf.parse(c.getString(c.getColumnIndex("finishTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Boolean.valueOf gives true only for the text true in any letter case; anything else,
			// including null, gives false.
			boolean isEnd = Boolean.valueOf(c.getString(c.getColumnIndex("isEnd")));

			Task thisTask = new Task(id, name, orderID, usedPomo, createTime,
					finishTime, isEnd);
			list.add(thisTask);
		}

		if (c != null) {
			c.close();
		}
		
		return list;
	}

	/**
	 * 查询已完成的task
	 * 
	 * @return
	 */
	public List<Task> getAllDoneTasks() {
		List<Task> list = new ArrayList<Task>();
		// Newest finish date comes first, since year-month-day text sorts by date. Tasks finished
		// on the same day have no set order among them.
		String sqlString = "select * from task where isEnd='true' order by finishTime desc";
		Cursor c = db.rawQuery(sqlString, null);
		Date createTime = null;
		Date finishTime = null;

		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			int orderID = c.getInt(c.getColumnIndex("orderID"));
			int usedPomo = c.getInt(c.getColumnIndex("usedPomo"));
			try {
				createTime = sdf.parse(c.getString(c.getColumnIndex("createTime")));
				finishTime = sdf.parse(c.getString(c.getColumnIndex("finishTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			boolean isEnd = Boolean.valueOf(c.getString(c.getColumnIndex("isEnd")));
			Task thisTask = new Task(id, name, orderID, usedPomo, createTime,
					finishTime, isEnd);
			list.add(thisTask);
		}
		
		if (c != null) {
			c.close();
		}
		return list;
	}

	/**
	 * 查询一条task
	 * 
	 * @param id
	 * @return
	 */
	public Task getOneTaskInfo(int id) {
		// Stays null if no row has this id, and the caller must handle that.
		Task task = null;
		Date createTime = null;
		Date finishTime = null;
		String sqlString = "select * from task where id=" + id + "";
		Cursor c = db.rawQuery(sqlString, null);
		if (c.moveToFirst()) {
			String name = c.getString(c.getColumnIndex("name"));
			int orderID = c.getInt(c.getColumnIndex("orderID"));
			int usedPomo = c.getInt(c.getColumnIndex("usedPomo"));
			try {
				createTime = sdf.parse(c.getString(c.getColumnIndex("createTime")));
				finishTime = sdf.parse(c.getString(c.getColumnIndex("finishTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			boolean isEnd = Boolean.valueOf(c.getString(c
					.getColumnIndex("isEnd")));
			task = new Task(id, name, orderID, usedPomo, createTime, finishTime, isEnd);
		}
		
		if (c != null) {
			c.close();
		}
		return task;
	}

	/**
	 * 插入一条task
	 * 
	 * @param taskName
	 */
	public void insertTask(String taskName) {

		// Takes the maximum over the whole table. Finished tasks hold orderID 0, so they don't
		// raise it. For example, open tasks at 1, 2 and 3 give the new task orderID 4.
		int max_orderID = 1;
		String queryString = "select max(orderID) as maxID from task";
		Cursor c =  db.rawQuery(queryString, null);
		while(c.moveToNext()){
			 max_orderID = c.getInt(c.getColumnIndex("maxID")) + 1;
		}
		
		// Only name and orderID are set, so the other columns take the table's defaults; the name
		// goes through a bound parameter.
		String sqlString = "insert into task(name,orderID) values(?,"
				+ max_orderID + ")";
		db.execSQL(sqlString, new Object[] { taskName });

		if (c != null) {
			c.close();
		}
	}

	/**
	 * 删除一条task
	 * 
	 * @param taskId
	 */
	public void deleteOneTask(int taskId) {
		// Removes only this row; no other task's orderID is shifted.
		String sqlString = "delete from task where id=" + taskId;
		db.execSQL(sqlString);
	}

	/**
	 * 更新一条Task
	 * 
	 * @param taskId
	 * @param taskName
	 */
	public void updateOneTask(int taskId, String taskName) {
		String sqlString = "update task set name=? where id=" + taskId;
		db.execSQL(sqlString, new Object[] { taskName });
	}

	/**
	 * 完成一条Task
	 * 
	 * @param id
	 */
	public void finishTask(int id) {

		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		// Setting orderID to 0 takes the task out of the numbering used by reordering and by
		// insertTask's maximum. The finish date is today's day string.
		String sqlString = "update task set orderID=0,isEnd='true',finishTime='"
				+ timeString + "' where id=" + id;
		db.execSQL(sqlString);
	}

	/**
	 * 更新orderID
	 * 
	 * @param orderID
	 * @param id
	 */
	public void update_orderID(int orderID, int id) {
		String sqlString = "update task set orderID=" + orderID + " where id="
				+ id;
		db.execSQL(sqlString);
	}

	/**
	 * 轮询task
	 * 
	 * @param ori_orderID
	 * @param new_orderID
	 * @param isUp
	 */
	public void update_loop(int ori_orderID, int new_orderID, boolean isUp) {
		String sqlString = null;
		// isUp covers a move toward a smaller orderID. For example, from 5 to 2, rows at 2..4
		// become 3..5, while the strict bound leaves the moved task at 5 alone so update_orderID
		// can set it to 2 afterwards.
		if (isUp) {
			sqlString = "update task set orderID=orderID+1 WHERE orderID>="
					+ new_orderID + " " + "and orderID<" + ori_orderID + " "
					+ "and isEnd='false' ";
		} else {
			// For example, moving from 2 to 5 turns rows 3..5 into 2..4 and leaves the moved task
			// at 2 untouched, so update_orderID can place it at 5.
			sqlString = "update task set orderID=orderID-1 WHERE orderID<="
					+ new_orderID + " " + "and orderID>" + ori_orderID + " "
					+ "and isEnd='false' ";
		}
		db.execSQL(sqlString);
	}

	// ****************************statistic表********************************
	/**
	 * 获得该天时程列表的task数量
	 * 
	 * @return
	 */
	public int getTaskCount() {
		int Tnum = 0;
		String sqlString = "select * from task where isEnd= 'false'";
		Cursor c = db.rawQuery(sqlString, null);

		// Each pass stores the full row count, so the result is that count, or 0 when no row
		// matches.
		while (c.moveToNext()) {
			Tnum = c.getCount();
		}

		if (c != null) {
			c.close();
		}

		return Tnum;
	}

	/**
	 * 获取已完成的task数量
	 * 
	 * @return
	 */
	public int getEndTaskCount() {
		int Tnum = 0;

		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);

		// Counts tasks whose finish date text equals today's string, which is what finishTask
		// writes.
		String sqlString = "select * from task where finishTime='" + timeString
				+ "'";
		Cursor c = db.rawQuery(sqlString, null);

		while (c.moveToNext()) {
			Tnum = c.getCount();
		}

		if (c != null) {
			c.close();
		}

		return Tnum;
	}

	/**
	 * 根据日期查询已完成的task的数目
	 * */
	public int getOnedayEndTaskCount(Date date) {
		int Tnum = 0;
		
		// Only the day part of date matters, since it is formatted down to year-month-day.
		String timeString = sdf.format(date);

		String sqlString = "select * from task where finishTime='" + timeString
				+ "'";
		
		Cursor c = db.rawQuery(sqlString, null);

		while (c.moveToNext()) {
			Tnum = c.getCount();
		}
		
		if (c != null) {
			c.close();
		}

		return Tnum;
	}

	/**
	 * 添加记录
	 */
	public void insertStatistic() {
		// Every column takes its table default, so the new row's date depends on the schema's
		// default for dateTime.
		String sqlString = "insert into  statistic default values";
		db.execSQL(sqlString);

	}

	/**
	 * 根据日期更新
	 */
	public void updateStatistic() {
		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		// Changes nothing when no row has today's date, so today's row has to exist first (see
		// existsTodayStatistic).
		String sqlString = "update statistic set pomoNumber=pomoNumber+1 where dateTime='"
				+ timeString + "'";
		db.execSQL(sqlString);
	}

	/**
	 * 获取该天的番茄钟的数目
	 * @return
	 */
	public int getdayPomoCount() {
		int number = 0;

		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		String sqlString = "select pomoNumber from statistic where dateTime='"
				+ timeString + "'";
		Cursor c = db.rawQuery(sqlString, null);
		// If several rows share today's date, the last one read wins; with none, 0 is returned.
		while (c.moveToNext()) {
			number = c.getInt(c.getColumnIndex("pomoNumber"));
		}

		if (c != null) {
			c.close();
		}
		return number;
	}

	/**
	 * 获得第一项task
	 * 
	 * @return
	 */
	public Task getFirstTask() {
		Task task = null;
		Date createTime = null;
		Date finishTime = null;
		// Lowest orderID comes first and id breaks ties, so the task at the top of the list is
		// returned; the result is null when every task is finished.
		String sqlString = "select * from task where isEnd='false' order by orderID,id asc limit 1";
		Cursor c = db.rawQuery(sqlString, null);
		if (c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex("id"));
			String name = c.getString(c.getColumnIndex("name"));
			int orderID = c.getInt(c.getColumnIndex("orderID"));
			int usedPomo = c.getInt(c.getColumnIndex("usedPomo"));
			try {
				createTime = sdf.parse(c.getString(c.getColumnIndex("createTime")));
				finishTime = sdf.parse(c.getString(c.getColumnIndex("finishTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			boolean isEnd = Boolean.valueOf(c.getString(c
					.getColumnIndex("isEnd")));
			task = new Task(id, name, orderID, usedPomo, createTime,
					finishTime, isEnd);
		}
		
		if (c != null) {
			c.close();
		}
		
		return task;
	}

	/**
	 * 查询当天的数据是否存在
	 * 
	 * @return
	 */
	public boolean existsTodayStatistic() {
		int i = 0;
		boolean exists = true;
		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);

		String selectString = "select count(*) from statistic where dateTime='"
				+ timeString + "'";
		Cursor c = db.rawQuery(selectString, null);
		while (c.moveToNext()) {
			// The column is looked up by its expression text count(*), since the query gives it no
			// alias.
			i = c.getInt(c.getColumnIndex("count(*)"));
		}
		
		if (c != null) {
			c.close();
		}
		
		if (i == 0) {
			exists = false;
		}
		return exists;

	}

	/**
	 * 插入当天的task数目
	 * 
	 * @param taskNumber
	 */
	public void trackTodayTask(int taskNumber) {
		// Only todayTaskNumber is given, so dateTime and pomoNumber come from the table's
		// defaults. The date-keyed queries find this row only if that default matches today's date
		// in sdf's pattern.
		String sqlString = "insert into statistic(todayTaskNumber) values("
				+ taskNumber + ")";
		db.execSQL(sqlString);
	}

	/**
	 * 对当天的task数量增加1
	 */
	public void addTodayTaskNumber() {

		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		String sqlString = "update statistic set todayTaskNumber=todayTaskNumber+1 where dateTime='"
				+ timeString + "'";
		db.execSQL(sqlString);

	}

	/**
	 * 当天task数量减1
	 */
	public void decTodayTaskNumber() {
		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		// Like addTodayTaskNumber, it touches only today's row and changes nothing if that row is
		// missing.
		String sqlString = "update statistic set todayTaskNumber=todayTaskNumber-1 where dateTime='"
				+ timeString + "'";
		db.execSQL(sqlString);
	}
	
	/**
	 * 获取当天记录的任务数
	 * @return
	 */
	public int getTodayTaskNumber() {
		int number = 0;

		Date currentDate = new Date(System.currentTimeMillis());
		String timeString = sdf.format(currentDate);
		String sqlString = "select todayTaskNumber from statistic where dateTime='"
				+ timeString + "'";
		Cursor c = db.rawQuery(sqlString, null);
		while (c.moveToNext()) {
			number = c.getInt(c.getColumnIndex("todayTaskNumber"));
		}
		
		if (c != null) {
			c.close();
		}
		return number;
	}
	
	/**
	 * 查询昨天完成的task数目
	 * 
	 * @return
	 */
	public int getYesterdayEndTaskCount() {
		int Tnum = 0;

		// Subtracts 24 hours from the current instant and formats the result. At 09:00, for
		// example, this gives the previous day's year-month-day string.
		Date yesterdayDate = new Date(new Date().getTime() - 24 * 60 * 60 * 1000L);
		String timeString = sdf.format(yesterdayDate);

		String sqlString = "select * from task where finishTime='" + timeString
				+ "'";
		Cursor c = db.rawQuery(sqlString, null);

		while (c.moveToNext()) {
			Tnum = c.getCount();
		}
		
		if (c != null) {
			c.close();
		}

		return Tnum;
	}
	
	/**
	 * 查询昨天的番茄钟个数
	 */
	public int getYesterdayPomoCount() {
		int number = 0;

		Date yesterdayDate = new Date(new Date().getTime() - 24 * 60 * 60 * 1000L);
		String timeString = sdf.format(yesterdayDate);
		String sqlString = "select pomoNumber from statistic where dateTime='"
				+ timeString + "'";
		Cursor c = db.rawQuery(sqlString, null);
		
		while (c.moveToNext()) {
			number = c.getInt(c.getColumnIndex("pomoNumber"));
		}
		
		if (c != null) {
			c.close();
		}
		return number;
	}
	
	/**
	 * 查询昨天的task个数
	 */
	public int getYesterdayTaskNumber() {
		int number = 0;

		Date yesterdayDate = new Date(new Date().getTime() - 24 * 60 * 60 * 1000L);
		String timeString = sdf.format(yesterdayDate);
		String sqlString = "select todayTaskNumber from statistic where dateTime='"
				+ timeString + "'";
		Cursor c = db.rawQuery(sqlString, null);
		
		while (c.moveToNext()) {
			number = c.getInt(c.getColumnIndex("todayTaskNumber"));
		}
		
		if (c != null) {
			c.close();
		}
		return number;
	}
	
	/**
	 * 查询番茄钟最多的一天
	 * @return
	 */
	public Statistic getBestStatistic() {
		Statistic statistic = null;
		Date dateTime = null;
		// When several rows tie on the highest pomoNumber, one is returned with no guaranteed
		// choice; the result is null when the table is empty.
		String sqlString = "select * from statistic where pomoNumber=(select max(pomoNumber) from statistic) limit 1";
		Cursor c = db.rawQuery(sqlString, null);
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			try {
				// On a parse failure, the Statistic is built with a null date.
				dateTime = sdf.parse(c.getString(c.getColumnIndex("dateTime")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			int pomoNumber = c.getInt(c.getColumnIndex("pomoNumber"));
			int todayTaskNumber = c.getInt(c.getColumnIndex("todayTaskNumber"));
			statistic = new Statistic(id, dateTime, pomoNumber, todayTaskNumber);
		}
		
		if (c != null) {
			c.close();
		}
		return statistic;
	}
	
	/**
	 * 获取番茄钟总数
	 * @return
	 */
	public int getSumPomoNumber() {
		int sumPomoNumber = 0;
		
		// The column is read by its expression name, sum(pomoNumber).
		String sqlString = "select sum(pomoNumber) from statistic";
		Cursor c = db.rawQuery(sqlString, null);
		while (c.moveToNext()) {
			sumPomoNumber = c.getInt(c.getColumnIndex("sum(pomoNumber)"));
		}
		
		if (c != null) {
			c.close();
		}
		
		return sumPomoNumber;
	}
	
	/**
	 * Counts finished tasks across all days, not just today.
	 */
	public int getSumEndTask() {
		int sumTaskNumber = 0;
		
		String sqlString = "select count(*) from task where isEnd='true'";
		Cursor c = db.rawQuery(sqlString, null);
		while (c.moveToNext()) {
			sumTaskNumber = c.getInt(c.getColumnIndex("count(*)"));
		}
		
		if (c != null) {
			c.close();
		}
		
		return sumTaskNumber;
	}
	
	/**
	 * task已用番茄钟数加1
	 * @param id
	 */
	public void updateUsedPomo(int id) {
		// Adds one to the task's used pomodoro count; an id that matches no row leaves the table
		// unchanged.
		String sqlString = "update task set usedPomo=usedPomo+1 where id=" + id;
		db.execSQL(sqlString);
	}
}
