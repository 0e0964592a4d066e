/*
 * Lists the two skins, each with the integer id that setSkin persists.
 */
package cn.teltaren.ssp.config;

public enum SkinEnum {
	
	TEACHER_BLUE(0),
	PARENT_PURPLE(1);

	private int skinId;

	private SkinEnum(int skinId) {
		this.skinId = skinId;
	}
	
	public int getSkinId() {
		return this.skinId;
	}
	

}
