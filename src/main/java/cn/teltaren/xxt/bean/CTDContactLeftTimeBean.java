/*
 * Plain holder of two minute counts. It is not Serializable, so it cannot be put into an Intent
 * extra as it stands.
 */
package cn.teltaren.xxt.bean;

/** 10015 的回复：本月点击拨号的剩余分钟数和已用分钟数。 */
public class CTDContactLeftTimeBean {

	private int minutes;
	private int used;

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}
}
