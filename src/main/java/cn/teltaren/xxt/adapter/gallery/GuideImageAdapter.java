/*
 * Lets a carousel ask any source for its images without fixing the element type.
 */
package cn.teltaren.xxt.adapter.gallery;

import java.util.List;

/**
 * 轮播图片的数据
 */
public interface GuideImageAdapter {
	List<?> getImageList();
}
