/*
 * Subclassing TypeToken captures CpAppEnterResponse as the type for Gson; the owner argument is
 * ignored.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.CpAppEnterResponse;

import com.google.gson.reflect.TypeToken;

/**
 * Gson 解析 CpAppEnterResponse 的类型
 */
class CpAppEnterResponseType extends TypeToken<CpAppEnterResponse> {

	CpAppEnterResponseType(Object owner) {
	}
}
