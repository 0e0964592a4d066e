/*
 * Holds a teacher's view of homework completion: finished, not-fed-back and not-finished items as
 * strings, plus a list of comments on unfinished work, alongside the BaseResponse fields.
 */
package cn.teltaren.xxt.bean.homework;

import cn.teltaren.xxt.bean.BaseResponse;

import java.util.List;

/***
 * 教师查看作业-作业附属信息(完成，未完成。。。。。。)
 *
 */
public class HomeworkFinishBean extends BaseResponse {
	private String finishedItems;//已完成作业
	private String notFeedbackedItems;//未反馈
	private String notFinishedItems;//未完成
	/**
	 * Stays null until setNotFinishedComments is called. The getter returns the same list
	 * reference that was set, so a change made through either side is seen by both.
	 */
	private List<NotFinishedComments> notFinishedComments;
	
	
	public String getFinishedItems() {
		return finishedItems;
	}
	public String getNotFeedbackedItems() {
		return notFeedbackedItems;
	}
	public List<NotFinishedComments> getNotFinishedComments() {
		return notFinishedComments;
	}
	public String getNotFinishedItems() {
		return notFinishedItems;
	}
	public void setFinishedItems(String finishedItems) {
		this.finishedItems = finishedItems;
	}
	public void setNotFeedbackedItems(String notFeedbackedItems) {
		this.notFeedbackedItems = notFeedbackedItems;
	}
	public void setNotFinishedComments(List<NotFinishedComments> notFinishedComments) {
		this.notFinishedComments = notFinishedComments;
	}
	public void setNotFinishedItems(String notFinishedItems) {
		this.notFinishedItems = notFinishedItems;
	}
}
