/*
 * Stand-in for the app's server (which cannot be had): reads the file parts of a
 * multipart/form-data upload body (android-async-http's RequestParams with files).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The file parts (those with a filename) of a multipart body, in order. */
final class Multipart {

	/** One file part: the name the client gave it and its bytes. */
	static final class Part {
		final String fileName;
		final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	private Multipart() {
	}

	static List<Part> files(String contentType, byte[] body) {
		List<Part> files = new ArrayList<Part>();
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return files;
		}
		byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, boundary, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			int name = headers.indexOf("filename=\"");
			if (name >= 0) {
				String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
				files.add(new Part(fileName, Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
			}
			start = next;
		}
		return files;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
