/*
 * Holds one interest circle from the list replies. id, name, description, thumbnail, member count
 * users and topic count contents describe the circle. following is an int flag rather than a
 * boolean. dt is the long paging start value a caller passes back to request the next page.
 * Serializable with a fixed version id, so the whole bean can be written out and read back as one
 * object.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 兴趣圈子（cmd 100410、100414 的 items）；following 为 1 表示已关注，dt 为分页起点。
 */
public class SquareBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String desc;
	private String thumb;
	private int users;
	private int following;
	private long dt;
	private int contents;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	/** 圈子里的话题数 */
	public int getContents() {
		return contents;
	}

	public void setContents(int contents) {
		this.contents = contents;
	}
}
