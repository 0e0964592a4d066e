/*
 * Maps each growth-value action to the integer code sent with it; daily sign-in is the only one.
 */
package cn.teltaren.xxt.config;

/**
 * 赚成长值的动作（CentsGiftApi.submitCentsAction 的 actionCode）
 */
public enum CentsAction {
	/** 每日签到 */
	SIGN(1);

	private final int code;

	CentsAction(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
