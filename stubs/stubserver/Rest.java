/*
 * Stand-in for the app's server (which cannot be had): the new-platform REST paths that Retrofit
 * (com.app.base.api.ApiClient) posts, each a JSON body of ApiInterceptor's role fields plus its own.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Answers one REST request with a BaseModel: error_code (0 ok), message, data.
 */
public class Rest {

	private final Store store;

	public Rest(Store store) {
		this.store = store;
	}

	public JSONObject handle(String path, Map<String, Object> p) {
		switch (path) {
			case "/mobile/product/home-recommendation":
				return ok(store.recommendCps());
			case "/mobile/product/schoolInterest":
				return ok(store.schoolInterest(Combine.num(p, "schoolId")));
			case "/im/topics":
			case "/im/fetch":
			case "/im/send":
				return store.messages().im(path, p);
			case "/mobile/product/bindUser":
				return bindUser(p);
			case "/circle/myCircleList.do":
			case "/circle/myCircleListXXTPro.do":
				return CircleServer.handle(store, p);
			default: {
				JSONObject shop = store.shop().handle(path, p);
				return shop != null ? shop : error(404, "未知接口");
			}
		}
	}

	/** Binds the calling role to a CP product; data is the JSON text {status, msg} the screen reads. */
	private JSONObject bindUser(Map<String, Object> p) {
		JSONObject role = store.storedRole(Combine.num(p, "userId"), Combine.num(p, "userType"));
		JSONObject data = new JSONObject(true);
		if (role == null || Combine.num(p, "cpId") <= 0) {
			data.put("status", 0);
			data.put("msg", "绑定失败");
		} else {
			store.bindCp(role.getIntValue("userId"), Combine.num(p, "cpId"));
			data.put("status", 1);
			data.put("msg", "绑定成功");
		}
		return ok(data.toJSONString());
	}

	static JSONObject ok(Object data) {
		JSONObject r = new JSONObject(true);
		r.put("error_code", 0);
		r.put("message", "成功");
		r.put("data", data);
		return r;
	}

	static JSONObject error(int code, String message) {
		JSONObject r = new JSONObject(true);
		r.put("error_code", code);
		r.put("message", message);
		return r;
	}
}
