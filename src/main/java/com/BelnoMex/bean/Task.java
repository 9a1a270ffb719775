/*
 * Plain holder for one task's stored values. The constructor sets every field once, and the
 * getters only read them back, so an instance never changes after it is built.
 */
package com.BelnoMex.bean;

import java.util.Date;

/**
 * One row of the task table: a task, its place in the list and its pomodoro count.
 */
public class Task {
	private int id;//主键
	private String name;//任务名
	private int orderID;//排列顺序，已完成的为0
	private int usedPomo;//已用番茄钟个数
	private Date createTime;//创建日期
	private Date finishTime;//完成日期
	private boolean isEnd;//是否完成

	/**
	 * Takes every value at once. The Date arguments are kept as the same references, not copies,
	 * so a caller that later changes one of those Date objects also changes what getCreateTime or
	 * getFinishTime return.
	 */
	public Task(int id, String name, int orderID, int usedPomo,
			Date createTime, Date finishTime, boolean isEnd) {
		super();
		this.id = id;
		this.name = name;
		this.orderID = orderID;
		this.usedPomo = usedPomo;
		this.createTime = createTime;
		this.finishTime = finishTime;
		this.isEnd = isEnd;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getUsedPomo() {
		return usedPomo;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Date getFinishTime() {
		return finishTime;
	}
}
