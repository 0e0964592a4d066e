package cn.teltaren.xxt.bean;

/**
 * 照片的一条评论（10057）
 */
public class PhotoComment {

	public PhotoComment() {
	}
}
