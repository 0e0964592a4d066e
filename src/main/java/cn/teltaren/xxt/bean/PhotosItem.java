/*
 * Serializable group of photos that share one upload time, carrying its own page index for loading
 * more.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表中的一组照片（按上传时间 dt 分组）
 */
public class PhotosItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Group key as a raw long. The photos list is null until set, and setPhotos keeps the caller's
	 * list.
	 */
	private long dt;
	private List<Photos> photos;
	/** 加载更多照片时的页码 */
	private int pageindex;

	public PhotosItem() {
	}

	public long getDt() {
		return dt;
	}

	public int getPageindex() {
		return pageindex;
	}

	public List<Photos> getPhotos() {
		return photos;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public void setPhotos(List<Photos> photos) {
		this.photos = photos;
	}
}
