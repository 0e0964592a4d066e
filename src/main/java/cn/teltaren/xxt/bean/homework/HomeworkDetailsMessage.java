/*
 * Carries homework statistics as two lists, difficulty entries and elapsed-time entries, alongside
 * the BaseResponse fields. The getters return the stored list references, so callers share the
 * same lists.
 */
package cn.teltaren.xxt.bean.homework;

import cn.teltaren.xxt.bean.BaseResponse;

import java.util.List;

/***
 * 作业统计数据
 * 
 * 
 */
public class HomeworkDetailsMessage extends BaseResponse {

	private List<HomeworkDetailsDifficulty> difficulty;
	private List<HomeworkDetailsElapsed>  elapsed;

	public List<HomeworkDetailsDifficulty> getDifficulty() {
		return difficulty;
	}

	public List<HomeworkDetailsElapsed> getElapsed() {
		return elapsed;
	}

	public void setDifficulty(List<HomeworkDetailsDifficulty> difficulty) {
		this.difficulty = difficulty;
	}

	public void setElapsed(List<HomeworkDetailsElapsed> elapsed) {
		this.elapsed = elapsed;
	}

}
