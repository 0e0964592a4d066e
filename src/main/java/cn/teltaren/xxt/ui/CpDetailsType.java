/*
 * An anonymous-style TypeToken subclass fixes FoundCpDetailsBean as the target type for Gson
 * deserialization.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.bean.FoundCpDetailsBean;

import com.google.gson.reflect.TypeToken;

/**
 * Gson 解析 FoundCpDetailsBean 的类型
 */
class CpDetailsType extends TypeToken<FoundCpDetailsBean> {

	CpDetailsType(Object owner) {
	}
}
