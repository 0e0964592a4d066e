/*
 * Serializable wrapper around one BusinessBean so the item can travel as an Intent extra. The
 * nested bean must also be Serializable because Java serialization writes the whole object graph.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 首页业务列表中的一项，开通页面以 extra "bean" 接收
 */
public class BusinessAllList implements Serializable {

	private BusinessBean businessBean;

	public BusinessBean getBusinessBean() {
		return businessBean;
	}

	public void setBusinessBean(BusinessBean businessBean) {
		this.businessBean = businessBean;
	}

	/** 业务：名称、资费（元/月）、业务代码 */
	public static class BusinessBean implements Serializable {

		private String name;
		/**
		 * Price is held as a String, so it must be parsed before any arithmetic.
		 */
		private String price;
		private String businessCode;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getBusinessCode() {
			return businessCode;
		}

		public void setBusinessCode(String businessCode) {
			this.businessCode = businessCode;
		}
	}
}
