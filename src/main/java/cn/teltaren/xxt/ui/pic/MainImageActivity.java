package cn.teltaren.xxt.ui.pic;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：选中的图片路径（拍照得到的照片也加在这里），发表页在回到前台时读取。
 */
public class MainImageActivity {

	/** 选中的图片路径 */
	public static List<String> selectedPaths = new ArrayList<String>();

	/** 同 {@link #selectedPaths} */
	public static List<String> imagePaths = selectedPaths;
}
