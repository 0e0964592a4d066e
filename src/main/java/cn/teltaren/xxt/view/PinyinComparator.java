/*
 * Orders GroupUser items by their sortLetters string and puts every "#" entry after all others.
 * Two "#" entries compare equal, and all other pairs use String.compareTo.
 */
package cn.teltaren.xxt.view;

import cn.teltaren.xxt.bean.GroupUser;

import java.util.Comparator;

/**
 * 群成员按拼音首字母排序（sortLetters 由调用方填好），"#" 排在字母之后。
 */
public class PinyinComparator implements Comparator<GroupUser> {

	@Override
	public int compare(GroupUser o1, GroupUser o2) {
		if ("#".equals(o1.getSortLetters())) {
			return "#".equals(o2.getSortLetters()) ? 0 : 1;
		} else if ("#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
