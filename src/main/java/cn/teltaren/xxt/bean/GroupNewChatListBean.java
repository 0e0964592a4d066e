/*
 * Every field is a String, including count and dt. Callers must parse those two themselves, and a
 * non-numeric value fails at that parsing step, not here.
 */
package cn.teltaren.xxt.bean;

/**
 * 消息列表中的一个群组会话：群组 id、名称、最新一条的内容与时间（毫秒时间的字符串）、头像、未读条数。
 */
public class GroupNewChatListBean {

	private String groupId;
	private String title;
	private String newcontent;
	private String dt;
	private String album;
	/**
	 * Text count. For example, "3" must go through Integer.parseInt before it is summed or
	 * compared, or "10" sorts before "9".
	 */
	private String count;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNewcontent() {
		return newcontent;
	}

	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
