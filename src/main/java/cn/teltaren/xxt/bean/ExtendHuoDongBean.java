/*
 * One home page notice, stored per user by ORMLite so that a dismissal survives restarts. The
 * fields mirror the reply, userId ties the row to a user, and isChecked records that the user
 * closed it. The table key is the generated rowId, so the same notice id can be stored again as a
 * separate row unless callers first look it up by id and userId.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 首页通告（10075 的一项）：type 1 文字、2 图片，autoHide 秒后自动收起（0 不收），needLogin 1 时地址带上用户参数；
 * 用户关掉后 isChecked 记为 1，存在用户库里，不再显示。
 */
@DatabaseTable
public class ExtendHuoDongBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Has no getter or setter; ORMLite assigns it directly when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int rowId;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String id;
	@DatabaseField
	private String title;
	/**
	 * Stored as a string even though its values are small numbers, so it must be compared with "1"
	 * or "2", not with 1 or 2.
	 */
	@DatabaseField
	private String type;
	@DatabaseField
	private String image;
	@DatabaseField
	private String url;
	@DatabaseField
	private int autoHide;
	@DatabaseField
	private int needLogin;
	@DatabaseField
	private int isChecked;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public int getAutoHide() {
		return autoHide;
	}

	public void setAutoHide(int autoHide) {
		this.autoHide = autoHide;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
}
