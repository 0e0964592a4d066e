/*
 * Produces a Uri for a local file that another app can open and attaches it to an Intent.
 * getUriForFile picks the scheme by API level. setIntentDataAndType adds the read or write grant
 * that a content Uri needs.
 */
package app.common.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 给其他应用使用的文件 Uri：Android 7.0 起经 FileProvider（authority 为 "<包名>.fileprovider"，
 * 需在清单中声明），更早的系统用 file:// Uri。
 */
public class FileUriHelper {

	public static Uri getUriForFile(Context context, File file) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Sets the file's Uri and the MIME type on the intent and grants the receiving app read access,
	 * and write access when writeAble is true. A null file sets only the type.
	 */
	public static void setIntentDataAndType(Context context, Intent intent, String type, File file,
			boolean writeAble) {
		if (file == null) {
			// Intent.setType clears any data already set, so a null file leaves the intent with a
			// type only.
			intent.setType(type);
			return;
		}
		intent.setDataAndType(getUriForFile(context, file), type);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (writeAble) {
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
		}
	}
}
