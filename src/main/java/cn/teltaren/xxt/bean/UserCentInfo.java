/*
 * Response that adds a single CentInfo payload to the fields it inherits from BaseResponse.
 */
package cn.teltaren.xxt.bean;

public class UserCentInfo extends BaseResponse {

	private CentInfo centInfo;

	public CentInfo getCentInfo() {
		return centInfo;
	}

	public void setCentInfo(CentInfo centInfo) {
		this.centInfo = centInfo;
	}
}
