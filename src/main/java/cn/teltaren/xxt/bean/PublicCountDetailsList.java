/*
 * Public account entry that is parsed from a reply, stored as an ORMLite row, and serialized whole
 * when passed between screens. Only the annotated fields become columns.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 公众号列表中的一个公众号（cmd 10028 的 items；公众号页与互动页之间经 GlobalState 传递）。following
 * "1" 已关注、"0" 未关注；dt 为毫秒时间的字符串。用户库里按 id 存一份。
 */
@DatabaseTable
public class PublicCountDetailsList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server id is the primary key, so the table holds at most one row per account, and an id
	 * left unset is 0.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String thumb;
	@DatabaseField
	private String remarks;
	@DatabaseField
	private String introImg;
	@DatabaseField
	private String official;
	/**
	 * Held as a string, so checks must compare text, as in "1".equals(following), and null or any
	 * other value matches neither state.
	 */
	@DatabaseField
	private String following;
	@DatabaseField
	private String dt;
	/** 所属的公众号类别（不入表） */
	private PublicCountTypeList mPublicCountTypeList;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getIntroImg() {
		return introImg;
	}

	public void setIntroImg(String introImg) {
		this.introImg = introImg;
	}

	public String getOfficial() {
		return official;
	}

	public void setOfficial(String official) {
		this.official = official;
	}

	public String getFollowing() {
		return following;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	/**
	 * Not a column, so rows read back from the table return null here until it is set again. When
	 * set, it is serialized along with this object.
	 */
	public PublicCountTypeList getmPublicCountTypeList() {
		return mPublicCountTypeList;
	}

	public void setmPublicCountTypeList(PublicCountTypeList mPublicCountTypeList) {
		this.mPublicCountTypeList = mPublicCountTypeList;
	}
}
