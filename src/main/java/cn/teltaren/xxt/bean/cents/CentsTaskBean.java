/*
 * Carries one growth-value task as read from a reply: a name and four int counters, each with a
 * setter that stores the value as given. Nothing here keeps currentTimesPerTask within
 * totalTimesPerTask or limits isCompletedTask to particular values. Every counter stays 0 until it
 * is set.
 */
package cn.teltaren.xxt.bean.cents;

/**
 * 成长值任务（100116/100117 items）
 */
public class CentsTaskBean {
	private String taskName;
	private int centCountPerTask;
	private int currentTimesPerTask;
	private int totalTimesPerTask;
	private int isCompletedTask;
	public String getTaskName() {
		return taskName;
	}
	public int getCentCountPerTask() {
		return centCountPerTask;
	}
	public int getCurrentTimesPerTask() {
		return currentTimesPerTask;
	}
	public int getTotalTimesPerTask() {
		return totalTimesPerTask;
	}
	public int getIsCompletedTask() {
		return isCompletedTask;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setCentCountPerTask(int centCountPerTask) {
		this.centCountPerTask = centCountPerTask;
	}
	public void setCurrentTimesPerTask(int currentTimesPerTask) {
		this.currentTimesPerTask = currentTimesPerTask;
	}
	public void setTotalTimesPerTask(int totalTimesPerTask) {
		this.totalTimesPerTask = totalTimesPerTask;
	}
	public void setIsCompletedTask(int isCompletedTask) {
		this.isCompletedTask = isCompletedTask;
	}
}
