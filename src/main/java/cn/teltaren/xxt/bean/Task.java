/*
 * Holds one task-center task: code, name, description and reward as strings, plus completion and
 * special-task flags, with plain accessors only.
 */
package cn.teltaren.xxt.bean;

/**
 * 任务中心的任务（100115 items）
 */
public class Task {
	private String taskCode;
	private String taskName;
	private String taskDescribe;
	private String reward;
	/**
	 * Both flags are ints, not booleans, and this class places no limit on their values; when
	 * unset they read 0.
	 */
	private int isCompleted;
	private int isSpecialTask;
	public String getTaskCode() {
		return taskCode;
	}
	public String getTaskName() {
		return taskName;
	}
	public String getTaskDescribe() {
		return taskDescribe;
	}
	public String getReward() {
		return reward;
	}
	public int getIsCompleted() {
		return isCompleted;
	}
	public int getIsSpecialTask() {
		return isSpecialTask;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	public void setTaskDescribe(String taskDescribe) {
		this.taskDescribe = taskDescribe;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public void setIsCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}
	public void setIsSpecialTask(int isSpecialTask) {
		this.isSpecialTask = isSpecialTask;
	}
}
