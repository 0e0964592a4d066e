/*
 * Describes one school benefit entry by its title, image path and target url, all plain strings
 * filled through setters after the empty constructor.
 */
package cn.teltaren.xxt.bean;

/**
 * 学校权益
 */
public class SchoolQyi {

	private String title;
	private String imagePath;
	private String url;

	public SchoolQyi() {
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
