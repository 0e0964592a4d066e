/*
 * Orders contacts by their lower-cased pinyin, with empty pinyin treated as a single space. The
 * first character decides when it differs. When both start with the same digit, all digits in each
 * string are compared as numbers. Otherwise the letters are compared with digits removed; on a
 * tie, a string without digits sorts first, else the digit values decide, so zhang2 comes before
 * zhang10.
 */
package app.contacts.sort;

import cn.teltaren.xxt.bean.ContactsInformation;

import java.util.Comparator;

public class ContactsPinyinComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {

		ContactsInformation contacts1 = (ContactsInformation) first;
		ContactsInformation contacts2 = (ContactsInformation) second;
		String s1 = contacts1.getPinyin().toString().toLowerCase();
		String s2 = contacts2.getPinyin().toString().toLowerCase();

		if (s1.length() == 0) {
			s1 = " ";
		}
		if (s2.length() == 0) {
			s2 = " ";
		}
		// Characters compare by their UTF-16 value, so a space from empty pinyin sorts before
		// letters and digits.
		if (s1.charAt(0) > s2.charAt(0)) {
			return 1;
		}
		if (s1.charAt(0) < s2.charAt(0)) {
			return -1;
		}
		if (s1.charAt(0) > '/' && s1.charAt(0) < ':') {
			String smallS1 = s1.replaceAll("[^0-9]", "");
			String smallS2 = s2.replaceAll("[^0-9]", "");
			Long i1 = Long.valueOf("0");
			try {
				// 字符串转字符出现异常
				i1 = Long.valueOf(smallS1) - Long.valueOf(smallS2);
			} catch (Exception e) {

			}
			// Equal digit values compare as equal; a parse failure leaves 0 and also compares
			// as equal.
			if (i1 > 0) {
				return 1;
			} else {
				return i1 < 0 ? -1 : 0;
			}
		} else {
			int i = s1.replaceAll("[0-9]", "").compareToIgnoreCase(
					s2.replaceAll("[0-9]", ""));
			if (i != 0) {
				return i;
			}
			String smallS1 = s1.replaceAll("[^0-9]", "");
			String smallS2 = s2.replaceAll("[^0-9]", "");
			if (smallS1.equals(smallS2)) {
				return 0;
			}
			if ("".equals(smallS1)) {
				return -1;
			}
			if ("".equals(smallS2)) {
				return 1;
			}
			Long i1 = Long.valueOf("0");
			try {
				// 字符串转字符出现异常
				i1 = Long.valueOf(smallS1) - Long.valueOf(smallS2);
			} catch (Exception e) {

			}
			if (i1 > 0) {
				return 1;
			} else {
				return  -1;
			}

		}

	}
}
