/*
 * Response giving head counts for one class. Each Item pairs a type code with the number of people
 * in that category.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级在校情况：每类（7 进入学校，8 进入宿舍，9 离开宿舍，10 离开学校）的人数。
 */
public class AtSchoolsList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Empty by default, so it is non-null unless setItems is given null.
	 */
	private List<Item> items = new ArrayList<Item>();

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Codes outside the listed four are not interpreted by this class.
		 */
		private int type;
		private int count;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
