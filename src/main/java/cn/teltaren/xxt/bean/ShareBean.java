/*
 * Carries what a share action needs, namely a title, body text, an icon and a link. All four are
 * strings that stay null until their setters run.
 */
package cn.teltaren.xxt.bean;

/**
 * 分享内容：标题、文字、图标和链接
 */
public class ShareBean {

	private String title;
	private String content;
	private String icon;
	private String url;

	public ShareBean() {
	}

	public String getContent() {
		return content;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
