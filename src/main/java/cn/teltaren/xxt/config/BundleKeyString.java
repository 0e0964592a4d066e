/*
 * Holds the string keys that screens use to put and read extras in Android Bundles, so the sender
 * and the receiver share one spelling.
 */
package cn.teltaren.xxt.config;

/**
 * Bundle的Key保存位置
 * 
 * 
 */

public class BundleKeyString {

	public final static String CONTACTS_GROUPS = "contactsGroups";
	public static final String UPLOAD_URL = "uploadUrl";
	public static final String PICTURE_MAX_COUNT = "pictureMaxCount";
	public static final String HAS_JUMPED = "hasJumped";
	public static final String FROMEIDENTIFY = "formIdentify";

	/********************* 作业模块key ****************************/
	public static final String KEY_GROUPUSERS = "KEY_GROUPUSERS";

}
