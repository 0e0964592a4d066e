/*
 * Wraps two JSON libraries behind static helpers. Gson backs toJson, fromJson and fromJsonList,
 * fastjson backs the parse family, and org.json objects from responses are read field by field.
 * Many methods are aliases that forward to one real implementation, so behaviour changes belong in
 * fromJson, parseObject, parseArray and the two getString methods. Errors are caught and printed,
 * then turned into null for single values or into an empty list for lists.
 */
package common.app.base.util.json;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析工具。
 * fromJson/toJson 使用 Gson；parse/parseObject/parseArray 等使用 fastjson；
 * 接口返回的 org.json 对象按字段读取。解析失败时返回 null（列表返回空列表）。
 */
public class JsonParser {

    /** 接口返回列表数据所在的字段 */
    private static final String KEY_ITEMS = "items";

    /**
     * One shared Gson instance serves every call; a built Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    // ==================== Gson ====================

    /** 对象转 JSON 字符串 */
    public static String toJson(Object object) {
        // With this default Gson, fields that hold null are left out of the output.
        return GSON.toJson(object);
    }

    /** JSON 字符串转对象 */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            // Gson returns null for null or empty input rather than throwing, and a parse
            // exception also becomes null here, so a null result does not tell the caller which
            // case happened.
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** JSON 数组字符串转对象列表 */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        try {
            // TypeToken.getParameterized builds List<clazz> at run time, so elements come back as
            // clazz instances instead of Gson's default maps. Copying into a fresh ArrayList means
            // the caller always gets a mutable list, and a null result or a parse error leaves it
            // empty.
            List<T> result = GSON.fromJson(json,
                    TypeToken.getParameterized(List.class, clazz).getType());
            if (result != null) {
                list.addAll(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // ==================== fastjson ====================

    /** JSON 字符串转对象 */
    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            // fastjson returns null for null or empty text, and malformed text throws, which also
            // ends in null here.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T parse(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    public static <T> T parseBean(String json, Class<T> clazz) {
        return parseObject(json, clazz);
    }

    /** JSON 字符串转 fastjson 的 JSONObject */
    public static com.alibaba.fastjson.JSONObject parseObject(String json) {
        try {
            // Malformed text throws inside fastjson and is returned as null.
            return JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static com.alibaba.fastjson.JSONObject parse(String json) {
        return parseObject(json);
    }

    public static com.alibaba.fastjson.JSONObject parseJson(String json) {
        return parseObject(json);
    }

    /** JSON 数组字符串转对象列表（ArrayList） */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        try {
            // The fastjson result is copied into the ArrayList created above, so the caller always
            // gets a mutable list, and a parse error leaves it empty.
            List<T> result = JSON.parseArray(json, clazz);
            if (result != null) {
                list.addAll(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** JSON 数组字符串转对象列表（ArrayList） */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return parseArray(json, clazz);
    }

    /** 接口返回中 items 数组转对象列表（ArrayList）；没有 items 时返回空列表 */
    public static <T> List<T> parseList(JSONObject response, Class<T> clazz) {
        if (response == null) {
            return new ArrayList<T>();
        }
        // optJSONArray returns null both when items is missing and when it holds something other
        // than an array, so both cases give an empty list.
        JSONArray items = response.optJSONArray(KEY_ITEMS);
        if (items == null) {
            return new ArrayList<T>();
        }
        // The org.json array is written back to text and parsed again with fastjson, so element
        // mapping follows fastjson's rules, not org.json's.
        return parseArray(items.toString(), clazz);
    }

    // ==================== 字段读取 ====================

    /** 读取 JSON 字符串中的字段，值为对象或数组时返回其 JSON 文本；没有该字段或不是 JSON 时返回 null */
    public static String getString(String json, String key) {
        try {
            // fastjson's getString gives null for a missing key and turns other values into text,
            // e.g. {"n":5} with key "n" yields "5".
            com.alibaba.fastjson.JSONObject object = JSON.parseObject(json);
            return object == null ? null : object.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getField(String json, String key) {
        return getString(json, key);
    }

    public static String getValue(String json, String key) {
        return getString(json, key);
    }

    /** 读取字段，值为对象或数组时返回其 JSON 文本；没有该字段时返回 null */
    public static String getString(JSONObject json, String key) {
        // has() is false for a missing key and isNull() is true for an explicit JSON null, so both
        // cases return null here instead of optString's fallback text.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        // optString converts non-string values to text, e.g. 12 becomes "12" and a nested object
        // becomes its JSON text.
        return json.optString(key);
    }

    public static String getStringField(JSONObject json, String key) {
        return getString(json, key);
    }

    /** 读取整数字段；没有该字段或不是数字时返回 0 */
    public static int getInt(JSONObject json, String key) {
        if (json == null) {
            return 0;
        }
        // optInt also converts numeric strings, e.g. "7" gives 7, and a double is truncated, so
        // 3.9 gives 3.
        return json.optInt(key);
    }
}
