/*
 * Holds one comment under a teaching resource's detail, namely the commenter's name, a date and
 * the comment text. All three are strings; the date is kept as text, not parsed.
 */
package cn.teltaren.xxt.bean;

/** 教学资源详情下的一条评论：评论人、日期、内容。 */
public class TeachResourceDetailCommentBean {

	private String name;
	private String date;
	private String comment;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
