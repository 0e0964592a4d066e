/*
 * Plain serializable holder; every field is read and written only through its getter and setter,
 * and no value is checked.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/** 班级的一位家长（家委设置页的一行）：isCommitteeman 1 为家委；contactSort、showSort 为拼音首字母栏。 */
public class ClassParent implements Serializable {

	/**
	 * The version id is fixed, so compatible field changes still allow older serialized copies to
	 * be read.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * User ids are longs here, while ClassAccountBean keeps student ids as int.
	 */
	private long userId;
	private String userName;
	private String userThumb;
	private String stuName;
	private int isCommitteeman;
	private String contactSort;
	/**
	 * A boolean display flag paired with contactSort, which holds the letter itself; the default
	 * false keeps the letter hidden for this row.
	 */
	private boolean showSort;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public int getIsCommitteeman() {
		return isCommitteeman;
	}

	public void setIsCommitteeman(int isCommitteeman) {
		this.isCommitteeman = isCommitteeman;
	}

	public String getContactSort() {
		return contactSort;
	}

	public void setContactSort(String contactSort) {
		this.contactSort = contactSort;
	}

	public boolean isShowSort() {
		return showSort;
	}

	public void setShowSort(boolean showSort) {
		this.showSort = showSort;
	}
}
