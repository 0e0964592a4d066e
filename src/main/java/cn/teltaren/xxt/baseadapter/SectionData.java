/*
 * One row of a grouped list. The first constructor makes a header row carrying its title and type
 * number; the second makes a data row holding t. BaseSectionListFragment reads isHeader to choose
 * the row type.
 */
package cn.teltaren.xxt.baseadapter;

/**
 * 分组列表的一行：要么是分组标题（isHeader 为 true，header 为标题文字），要么是一条数据 t。
 */
public class SectionData<T> {

	public boolean isHeader;
	/** 分组标题行的类型编号。 */
	public int headerType;
	public String header;
	public T t;

	/** 分组标题行。 */
	public SectionData(boolean isHeader, int headerType, String header) {
		this.isHeader = isHeader;
		this.headerType = headerType;
		this.header = header;
	}

	/** 数据行。 */
	public SectionData(T t) {
		this.isHeader = false;
		this.t = t;
	}
}
