package cn.teltaren.xxt.util;

import cn.teltaren.xxt.ui.pic.MainImageActivity;

import java.util.List;

/**
 * 选图结果：相册中选中的图片路径（{@link MainImageActivity#selectedPaths}）。
 */
public class ContactsGroupUtil {

	public static List<String> getSelectedPaths() {
		return MainImageActivity.selectedPaths;
	}

	/** 同 {@link #getSelectedPaths()} */
	public static List<String> getImagePaths() {
		return MainImageActivity.selectedPaths;
	}
}
