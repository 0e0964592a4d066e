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
			default:
				return error(404, "未知接口");
		}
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
