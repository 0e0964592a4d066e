/*
 * Plain holder for one comment or like record; because the time is kept as a string, callers must
 * parse it before comparing or formatting.
 */
package cn.teltaren.xxt.bean;

/**
 * 评论我或赞我的记录（100511）
 */
public class CommentAndPraiseMe {

	/** 时间（毫秒数的字符串） */
	private String dt;
	/**
	 * The photo the record refers to; it stays 0 if never set.
	 */
	private long photoId;
	/** 评论或点赞的人 */
	private String responder;
	/** 照片缩略图 */
	private String thumb;

	public CommentAndPraiseMe() {
	}

	public String getDt() {
		return dt;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getResponder() {
		return responder;
	}

	public String getThumb() {
		return thumb;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public void setResponder(String responder) {
		this.responder = responder;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
