/*
 * Makes sure the picture cache folder exists by calling AppCacheDirUtil.getPictureDir and
 * discarding its result.
 */
package cn.teltaren.ssp.xxtUitl.upload;

import android.app.Activity;

import app.common.storage.AppCacheDirUtil;

/**
 * Before a page asks for a picture to upload: the folder the camera and the picker write into exists.
 */
public class ImageUploadHelper {

	public static void prepare(Activity activity) {
		AppCacheDirUtil.getPictureDir(activity);
	}
}
