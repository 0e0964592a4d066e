/*
 * Constant identifiers for one integrated app: its id, its package name and the class that
 * receives authorisation callbacks.
 */
package cn.teltaren.xxt.ui.study;

/**
 * 接入应用的配置。
 */
public class CpConfig {

	/** 网校：授权结果交给其回调页面，而不是返回给调用方 */
	public static class CLCPKey {
		public static final String cpID = "21";
		public static final String wangxiao_pkName = "cn.teltaren.wangxiao";
		public static final String wangxiao_authCallbackClass = "cn.teltaren.wangxiao.AuthCallbackActivity";
	}
}
