/*
 * Returns a fixed string listing the supported auth types, one character each.
 */
package app.sdk.state;

/**
 * 一键登录支持的认证方式（"2" 中间件、"3" 网关取号），以一个字符串列出。
 */
public class AuthTypeRegistry {

	private static final String SUPPORTED = "23";

	public static String getSupported() {
		return SUPPORTED;
	}
}
