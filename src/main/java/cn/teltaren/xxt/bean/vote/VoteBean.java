/*
 * Mutable holder for one vote. status is an int stored without checks, so values outside the two
 * listed ones pass through unchanged, and dt defaults to 0 until set.
 */
package cn.teltaren.xxt.bean.vote;

/** 一个投票：标题、发起人、发起时间、状态（0 进行中，1 已结束）。 */
public class VoteBean {

	private long id;
	private String title;
	private String creatorName;
	private long dt;
	private int status;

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

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
