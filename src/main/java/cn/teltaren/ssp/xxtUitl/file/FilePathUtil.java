/*
 * Resolves an image Uri to a file-system path string, answering file Uris directly and content
 * Uris through a one-column ContentResolver query.
 */
package cn.teltaren.ssp.xxtUitl.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件路径工具
 */
public class FilePathUtil {

	/** 相册等返回的 Uri 对应的文件路径：file 直接取路径，content 查 MediaStore 的 DATA 列；查不到为 null。 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
				null, null, null);
		if (cursor == null) {
			return null;
		}
		// The cursor is closed on every path, including when moving or reading the column throws.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
