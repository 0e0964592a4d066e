/*
 * Activity entry that doubles as an ORMLite row: each annotated field becomes a column, and the
 * plain getters and setters fill it from a reply or read it back. Because it is Serializable, an
 * instance can be passed whole in an Intent extra.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 一个活动（cmd 10076 的 items）；needLogin 为 1 时地址中的 {token} 换成登录令牌。
 * 用户库里有它的表，按 userId 与 id 存一份，连不上服务器时显示存下的。
 */
@DatabaseTable
public class HuoDongBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated primary key that ORMLite fills on insert. It has no accessor, and since it is the
	 * key, nothing in the table itself stops two rows from having the same userId and id.
	 */
	@DatabaseField(generatedId = true)
	private int rowId;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String id;
	@DatabaseField
	private String title;
	@DatabaseField
	private String image;
	@DatabaseField
	private String url;
	@DatabaseField
	private long updateTime;
	@DatabaseField
	private int needLogin;
	/** 3 为活动还未开始 */
	@DatabaseField
	private int state;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
