/*
 * Checked exception that carries only a message, with no fields or behaviour of its own.
 */
package cn.teltaren.ssp.exception;

/**
 * 请求已成功返回，但业务码表示失败（error_code 非 0、非 400）；消息为服务器的 message。
 */
public class SuccessException extends Exception {

	public SuccessException(String message) {
		super(message);
	}
}
