/*
 * Holds two pairs of shared string constants, each an ID and a key, one pair suffixed FREE.
 */
package cn.teltaren.xxt.widget;

public class Constant {

	public static final String CMCC_ID = "YOUR_CMCC_ID";
	public static final String CMCC_KEY = "YOUR_CMCC_KEY";
	
	public static final String CMCC_ID_FREE = "YOUR_CMCC_ID_FREE";
	public static final String CMCC_KEY_FREE = "YOUR_CMCC_KEY_FREE";

}
