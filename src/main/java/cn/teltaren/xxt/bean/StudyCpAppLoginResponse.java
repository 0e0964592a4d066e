/*
 * Holds the token returned by the app-login authorization reply; it is null until set.
 */
package cn.teltaren.xxt.bean;

/**
 * 应用登录授权（10084）
 */
public class StudyCpAppLoginResponse {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
