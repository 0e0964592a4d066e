/*
 * Reply holding only the user's circle list; it does not extend BaseResponse, so it carries none
 * of the shared reply fields.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 圈子服务器的“我的圈子”（80001）应答
 */
public class CircleResponse {

	private List<CircleItem> myCircleList;

	public List<CircleItem> getMyCircleList() {
		return myCircleList;
	}

	public void setMyCircleList(List<CircleItem> myCircleList) {
		this.myCircleList = myCircleList;
	}
}
