/*
 * Holder for one entry row. Icon and name are fixed at construction, while the count can change
 * later.
 */
package cn.teltaren.xxt.ui.study;

/**
 * 发现入口列表的一项：图标、名称，以及未读数（或入口类型）。
 */
public class FoundEntryItem {
	private int iconId;
	private String name;
	private int newMsgCount;

	public FoundEntryItem(int iconId, String name, int newMsgCount) {
		this.iconId = iconId;
		this.name = name;
		this.newMsgCount = newMsgCount;
	}

	public int getIconId() {
		return iconId;
	}

	public String getName() {
		return name;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	/**
	 * The only setter, so a row's count can be updated in place without rebuilding the item.
	 */
	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
}
