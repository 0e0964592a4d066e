/*
 * Holds the reply to an avatar upload: the original image address and the thumbnail address as
 * separate strings.
 */
package cn.teltaren.xxt.bean;

/**
 * 上传头像的返回：原图和缩略图地址
 */
public class UploadFacePicBean {

	private String original;
	private String thumb;

	public UploadFacePicBean() {
	}

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
