/*
 * An immutable pair of an item name and its value, both kept as strings.
 */
package cn.teltaren.xxt.msgnotify.bean;

/**
 * 工资条的一行：项目名与金额（或其他值）。
 */
public class SalarySheet {

	private String name;
	private String value;

	public SalarySheet(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
