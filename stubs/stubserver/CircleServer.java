/*
 * Stand-in for the outside circle server (which cannot be had) that the circle portal posts to at the
 * address of its "url" setting (quanzirul.xml): cmd 80001 the circles a user (xxtId) is a member of,
 * 80004 the guide circles recommended under a type code; seeded from the "outsideCircles" and
 * "guideCircles" keys of seed.json.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Answers the portal's JSON posts with the lists it reads: myCircleList (80001), items (80004). */
class CircleServer {

	static JSONObject handle(Store store, Map<String, Object> p) {
		JSONObject r = new JSONObject(true);
		JSONArray list = new JSONArray();
		boolean mine = "80001".equals(Combine.str(p, "cmd"));
		for (Object o : store.seeded(mine ? "outsideCircles" : "guideCircles")) {
			JSONObject c = (JSONObject) o;
			if (mine ? c.getJSONArray("members").contains(Combine.num(p, "xxtId"))
					: c.getString("typeCode").equals(Combine.str(p, "typeCode"))) {
				list.add(c);
			}
		}
		r.put(mine ? "myCircleList" : "items", list);
		return r;
	}
}
