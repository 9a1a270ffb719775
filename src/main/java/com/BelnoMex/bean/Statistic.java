/*
 * Holds one day's totals as PomodoroDB reads them from the statistic table: the row key, the date,
 * the pomodoros completed that day and that day's recorded task count. Plain getters and setters
 * with no checks.
 */
package com.BelnoMex.bean;

import java.util.Date;

public class Statistic {
	private int id;//主键
	private Date dateTime;//日期
	private int pomoNumber;//完成番茄钟个数
	private int todayTaskNumber;
	
	public Statistic(int id, Date dateTime, int pomoNumber,
			int todayTaskNumber) {
		super();
		this.id = id;
		this.dateTime = dateTime;
		this.pomoNumber = pomoNumber;
		this.todayTaskNumber = todayTaskNumber;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}
	public int getPomoNumber() {
		return pomoNumber;
	}
	public void setPomoNumber(int pomoNumber) {
		this.pomoNumber = pomoNumber;
	}
	public int getTodayTaskNumber() {
		return todayTaskNumber;
	}
	public void setTodayTaskNumber(int todayTaskNumber) {
		this.todayTaskNumber = todayTaskNumber;
	}
	
	
}
