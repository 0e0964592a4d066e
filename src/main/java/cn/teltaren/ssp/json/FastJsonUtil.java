/*
 * Static pass-throughs to fastjson's JSON class: text to one object, text to a typed list, and any
 * object back to text.
 */
package cn.teltaren.ssp.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 文本与对象互转（fastjson）。
 */
public class FastJsonUtil {

	public static <T> T parseObject(String text, Class<T> clazz) {
		return JSON.parseObject(text, clazz);
	}

	public static <T> List<T> parseArray(String text, Class<T> clazz) {
		return JSON.parseArray(text, clazz);
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
