/*
 * Plain holder for one chat list row, read and written only through its getters and setters.
 */
package cn.teltaren.xxt.bean;

/**
 * 消息列表中的一个单聊会话：对方 id 与名字、最新一条的内容与时间（毫秒）、未读条数。
 */
public class DanliaoNewChatListBean {

	/**
	 * The peer id is a string here, unlike the numeric user ids in the contact beans.
	 */
	private String userId;
	private String name;
	private String newcontent;
	private long dt;
	/**
	 * The unread count starts at 0 when never set.
	 */
	private int count;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNewcontent() {
		return newcontent;
	}

	public void setNewcontent(String newcontent) {
		this.newcontent = newcontent;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
