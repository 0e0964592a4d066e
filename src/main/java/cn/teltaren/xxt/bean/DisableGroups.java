/*
 * Holds one blocked group id in an ORMLite table; since no field is marked as the id, ORMLite
 * cannot update or delete these rows by id.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录中被屏蔽的群组
 */
@DatabaseTable
public class DisableGroups {

	@DatabaseField
	private String id;

	public DisableGroups() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
