/*
 * One photo from a more-photos page, with original and thumbnail addresses and a description.
 */
package cn.teltaren.xxt.bean;

/**
 * 一组中的更多照片（10054）
 */
public class MorePhoto {

	/**
	 * A boxed Long, so unlike Photos.id it is null until set, and unboxing it then throws.
	 */
	private Long id;
	private String original;
	private String thumb;
	private String desc;

	public MorePhoto() {
	}

	public String getDesc() {
		return desc;
	}

	public Long getId() {
		return id;
	}

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
