/*
 * Cuts text into pieces of about 200 characters through a lazily created shared instance. Each cut
 * falls 200 characters after the previous one unless a complete bracketed tag lies inside the six
 * characters around it. In that case the cut moves to the tag's opening bracket, so the tag starts
 * the next piece.
 */
package app.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本分段
 */
public class TextSplitter {
	private final static Pattern bracketPattern = Pattern.compile("\\[([^\\[\\]]*)]", Pattern.CASE_INSENSITIVE);
	private static TextSplitter instance = null;
	private static final int chunkSize = 200;

	public static TextSplitter getInstance() {
		if (instance == null)
			instance = new TextSplitter();
		return instance;
	}


	private int indexOfBracket(String txt) {
		try {
			Matcher m = bracketPattern.matcher(txt);
			if (m.find()) {
				return m.start();
			}
		} catch (Exception e) {
		}
		return -1;
	}

	public List<String> splitIntoChunks(String text) {
		List<String> chunks = new ArrayList<>();
		int length = text.length();
		int startIndex = 0;

		// Only a remainder longer than 200 characters is cut. For example, 450 plain characters
		// give pieces 0-200, 200-400 and 400-450, and empty text gives an empty list.
		while (length - startIndex > chunkSize) {
			int endIndex = startIndex + chunkSize;
			// a bracketed tag near the cut point moves the cut in front of the tag
			int checkStart = endIndex - 3;
			int checkEnd = Math.min(endIndex + 3, length);

			String checkStr = text.substring(checkStart, checkEnd);
			int indexOfChar = indexOfBracket(checkStr);
			if (indexOfChar != -1) {
				int chunkEnd = checkStart + indexOfChar;
				chunks.add(text.substring(startIndex + chunkSize - chunkSize, chunkEnd));
				startIndex += chunkEnd - startIndex;
			} else {
				int chunkEnd = endIndex;
				chunks.add(text.substring(startIndex + chunkSize - chunkSize, chunkEnd));
				startIndex = chunkEnd;
			}
		}

		if (startIndex < length) {
			chunks.add(text.substring(startIndex));
		}

		return chunks;
	}
}
