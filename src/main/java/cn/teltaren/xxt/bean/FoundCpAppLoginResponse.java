/*
 * Wraps a single access token string, which stays null until setAccessToken is called.
 */
package cn.teltaren.xxt.bean;

/**
 * 应用登录授权（10084）
 */
public class FoundCpAppLoginResponse {

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
