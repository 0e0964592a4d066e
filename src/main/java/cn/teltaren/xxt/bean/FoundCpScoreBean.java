/*
 * One score entry: text id, name and score, with the time as a long.
 */
package cn.teltaren.xxt.bean;

/**
 * 学习轨迹
 */
public class FoundCpScoreBean {

	private String id;
	private String name;
	/**
	 * score is text, so it is displayed as given and never parsed or compared numerically here.
	 */
	private String score;
	/**
	 * A long that stays 0 when not set.
	 */
	private long datetime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}
}
