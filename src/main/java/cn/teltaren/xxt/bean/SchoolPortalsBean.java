/*
 * Groups portal schools under one region: addr names the region and list holds its
 * SchoolPortalBean entries, stored and returned as the same list object.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 学校门户的一组：所在地区与该地区的学校。 */
public class SchoolPortalsBean {

	private String addr;
	private List<SchoolPortalBean> list;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public List<SchoolPortalBean> getList() {
		return list;
	}

	public void setList(List<SchoolPortalBean> list) {
		this.list = list;
	}
}
