/*
 * Copies byte streams into files and derives names, suffixes and size labels from strings.
 * copyFile opens the source and passes it to copyToFile, which then owns that stream and closes
 * it.
 */
package app.core.base.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件复制及文件名、大小的处理。
 */
public class FileCopyUtil {

	/** 复制文件，目标文件已存在时覆盖，缺失的上级目录会被创建 */
	public static void copyFile(String sourcePath, String targetPath) throws IOException {
		// A missing source throws here, before copyToFile runs, so no target file is created.
		copyToFile(new FileInputStream(sourcePath), new File(targetPath));
	}

	/** 把 in 的内容写到 target（已存在时覆盖，缺失的上级目录会被创建），最后关闭 in */
	public static void copyToFile(InputStream in, File target) throws IOException {
		try {
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// If opening the target throws, the outer finally still closes in.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 后缀（不含点），如 "a.docx" 得 "docx"；没有点时为空串 */
	public static String getFileSuffix(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// The last dot wins: "a.tar.gz" gives "gz", and "a." gives an empty string.
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** 扩展名（不含点），同 {@link #getFileSuffix(String)} */
	public static String getFileExtension(String fileName) {
		return getFileSuffix(fileName);
	}

	/** 地址最后一个 "/" 之后、"?" 之前的部分，如 "http://a/b/c.jpg?x=1" 得 "c.jpg" */
	public static String getFileNameFromUrl(String url) {
		// With no slash, lastIndexOf gives -1, so the substring starts at 0 and keeps the whole
		// string.
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		return query < 0 ? name : name.substring(0, query);
	}

	/** 文件大小的显示文字，如 512B、1.50KB、2.30MB、1.02GB */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// Example: 1536 gives 1536 / 1024.0 = 1.5, printed as "1.50KB". Below 1024 the raw
			// count is printed, such as "1023B".
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
