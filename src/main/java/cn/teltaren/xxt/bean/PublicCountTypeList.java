/*
 * Serializable category that is also an ORMLite row; its name is shown and its id identifies it.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 公众号类别（cmd 10027 的 items）；用户库里按 id 存一份。 */
@DatabaseTable
public class PublicCountTypeList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The server id is the primary key, so at most one row exists per category.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;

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
}
