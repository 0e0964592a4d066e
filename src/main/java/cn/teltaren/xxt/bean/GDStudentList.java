/*
 * Extends BaseResponse with a class roster whose list starts empty, so getItems returns non-null
 * unless setItems receives null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级学生列表
 */
public class GDStudentList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GDStudentListBean> items = new ArrayList<GDStudentListBean>();

	public List<GDStudentListBean> getItems() {
		return items;
	}

	public void setItems(List<GDStudentListBean> items) {
		this.items = items;
	}
}
