package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 群聊消息所属的群组信息
 */
@DatabaseTable
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The local key only. groupId is a separate column, and neither column is declared unique, so
	 * the same group can be stored in several rows.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String groupId;
	@DatabaseField
	private String groupName;
	@DatabaseField
	private String groupIcon;
	@DatabaseField
	private int groupType;

	/**
	 * ORMLite instantiates rows through this no-argument constructor when reading, so it must
	 * stay.
	 */
	public GroupBean() {
	}

	public GroupBean(String groupId, String groupName, String groupIcon, int groupType) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupIcon = groupIcon;
		this.groupType = groupType;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getId() {
		return id;
	}

	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setId(int id) {
		this.id = id;
	}
}
