/*
 * Retrofit interface whose bindRole method sends cpId as a form field in a POST to
 * /mobile/product/bindUser.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.BaseModel;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SettingApi {
	String PRODUCT = "/mobile/product/";

	/**
	 * 绑定用户
	 */
	@FormUrlEncoded
	@POST(PRODUCT + "bindUser")
	Flowable<BaseModel<String>> bindRole(@Field("cpId") long cpId);
}
