/*
 * Serializable id and name pair for one business record. The id is the key handed on to fetch that
 * single record.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 业务列表（10093）的一条业务记录：id（查询单条 10094 用）、业务名称。
 */
public class BusynessPassItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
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
