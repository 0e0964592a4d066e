/*
 * Mutable holder for one reward record; reward is free text rather than a number, so no arithmetic
 * is done on it here, and dt defaults to 0.
 */
package cn.teltaren.xxt.bean.questionnaire;

/** 一条答卷奖励：问卷标题、所得奖励、时间。 */
public class RewardRecordBean {

	private long id;
	private String title;
	private String reward;
	private long dt;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}
}
