/*
 * Adds only a constructor that takes what the album pages pass. It forwards the activity and
 * handler to ClzssListViewAdapter and keeps neither folders nor type.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

import cn.teltaren.xxt.db.bean.PictureFolder;

/**
 * 班级相册（type 1）和我的相册（type 2）页用的按日期分组照片列表，行的显示和翻页见 ClzssListViewAdapter。
 * 数据由 appendToList 放入（PhotosItem）。folders 是宿主的本地图片文件夹列表，type 区分两个页面
 * （请求由宿主按 type 发出），两者都不影响行的显示。
 */
public class ClzssListViewAdapter2 extends ClzssListViewAdapter {

	public ClzssListViewAdapter2(Activity activity, List<PictureFolder> folders, Handler handler, int type) {
		super(activity, handler);
	}
}
