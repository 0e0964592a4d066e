/*
 * Subclassing TypeToken captures FoundCpAppLoginResponse as the type for Gson; the owner argument
 * is ignored.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;

import com.google.gson.reflect.TypeToken;

/**
 * Gson 解析 FoundCpAppLoginResponse 的类型
 */
class CpAppLoginResponseType extends TypeToken<FoundCpAppLoginResponse> {

	CpAppLoginResponseType(Object owner) {
	}
}
