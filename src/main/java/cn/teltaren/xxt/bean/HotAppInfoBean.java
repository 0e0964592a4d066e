/*
 * Plain holder for one app listing: a name, an int count, a float size and introduction text. size
 * is a float, so a value like 12.3 is kept with limited precision, and no unit is attached here.
 */
package cn.teltaren.xxt.bean;

/**
 * 热门应用
 */
public class HotAppInfoBean {

	private String appName;
	private int count;
	private float size;
	private String introduce;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
}
