/*
 * Stand-in for the app's server (which cannot be had): the class-album commands of module
 * "albums" (classes' albums, photo lists by day, photo details, praise, comments, edit, delete,
 * upload of a photo set), on the photos kept in Store.
 */
package stubserver;

import static stubserver.Combine.num;
import static stubserver.Combine.reply;
import static stubserver.Combine.str;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One album command; the caller is the role named by the request's userId and userType. */
class Albums {

	/** Photos a day group shows before its own paging (10054) takes over. */
	private static final int GROUP_PAGE = 5;

	private final Store store;

	Albums(Store store) {
		this.store = store;
	}

	JSONObject handle(String cmd, Map<String, Object> p) {
		synchronized (store) {
			switch (cmd) {
				case "10051":
					return albums(cmd, p);
				case "10052":
					return counts(cmd, p);
				case "10053":
					return days(cmd, p);
				case "10054":
					return photoPage(cmd, p);
				case "10055":
					return details(cmd, p);
				case "100512":
					return praise(cmd, p);
				case "100513":
					return delete(cmd, p);
				case "100514":
					return edit(cmd, p);
				case "10057":
					return comments(cmd, p);
				case "10058":
					return comment(cmd, p);
				case "100511":
					return toMe(cmd, p);
				case "100510":
					return upload(cmd, p);
				default:
					return reply(cmd, 0, "未知命令");
			}
		}
	}

	/** 10051: the albums of the teacher's classes (type 1), else of the role's class: id, name, cover. */
	private JSONObject albums(String cmd, Map<String, Object> p) {
		int userId = num(p, "userId");
		JSONObject role = store.findRole(userId, num(p, "userType"));
		int ownClass = role == null ? 0 : role.getIntValue("classId");
		List<JSONObject> classes = num(p, "type") == 1 ? store.classesOf(userId, 1, 0) : store.classesOf(0, 0, ownClass);
		JSONArray items = new JSONArray();
		for (JSONObject clazz : classes) {
			List<JSONObject> photos = photos(clazz.getIntValue("classId"), 0, 0, "0");
			JSONObject album = new JSONObject();
			album.put("id", clazz.getString("classId"));
			album.put("name", clazz.getString("className"));
			album.put("cover", photos.isEmpty() ? "" : photos.get(0).getString("thumb"));
			items.add(album);
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10052: counts of a class album: all, by parents and students, the caller's own, from activities. */
	private JSONObject counts(String cmd, Map<String, Object> p) {
		List<JSONObject> all = photos(num(p, "classId"), 0, 0, "0");
		int students = 0;
		int mine = 0;
		int activity = 0;
		for (JSONObject photo : all) {
			students += photo.getIntValue("userType") == 1 ? 0 : 1;
			mine += isOwner(photo, p) ? 1 : 0;
			activity += photo.getIntValue("shareType") == 2 ? 1 : 0;
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("classCount", String.valueOf(all.size()));
		r.put("studentCount", String.valueOf(students));
		r.put("mineCount", String.valueOf(mine));
		r.put("activityCount", String.valueOf(activity));
		return r;
	}

	/** 10053: a class's photos (type 1) or the caller's (type 2) grouped by day, newest day first, size days a page. */
	private JSONObject days(String cmd, Map<String, Object> p) {
		boolean mine = num(p, "type") == 2;
		List<JSONObject> photos = photos(num(p, "classId"), mine ? num(p, "userId") : 0, num(p, "userType"), "0");
		Map<Long, JSONArray> days = new LinkedHashMap<Long, JSONArray>();
		for (JSONObject photo : photos) {
			JSONArray day = days.computeIfAbsent(dayOf(photo.getLongValue("dt")), d -> new JSONArray());
			if (day.size() < GROUP_PAGE) {
				day.add(brief(photo));
			}
		}
		JSONArray items = new JSONArray();
		for (Map.Entry<Long, JSONArray> day : page(new ArrayList<Map.Entry<Long, JSONArray>>(days.entrySet()),
				num(p, "page"), num(p, "size"))) {
			JSONObject item = new JSONObject();
			item.put("dt", day.getKey());
			item.put("photos", day.getValue());
			items.add(item);
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/**
	 * 10054: one page of photos (page from 1; size 0 or less for all), newest first, of a class or
	 * (type 2) of the caller, of one uploader when viewUserId is given, of the day dt unless "0".
	 */
	private JSONObject photoPage(String cmd, Map<String, Object> p) {
		int viewUserId = num(p, "viewUserId");
		int userId = viewUserId > 0 ? viewUserId : num(p, "type") == 2 ? num(p, "userId") : 0;
		int userType = viewUserId > 0 ? num(p, "viewUserType") : num(p, "userType");
		List<JSONObject> photos = photos(num(p, "classId"), userId, userType, str(p, "dt"));
		JSONArray items = new JSONArray();
		for (JSONObject photo : page(photos, num(p, "page"), num(p, "size"))) {
			items.add(brief(photo));
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10055: a photo's uploader, description, praise by the caller, counts. */
	private JSONObject details(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("username", photo.getString("username"));
		r.put("desc", photo.getString("desc"));
		r.put("isLike", like(photo, p) == null ? 0 : 1);
		r.put("likeCount", photo.getJSONArray("likes").size());
		r.put("commentCount", photo.getJSONArray("comments").size());
		r.put("userId", photo.getIntValue("userId"));
		return r;
	}

	/** 100512: like 1 praises the photo (once per role), 0 takes the praise back. */
	private JSONObject praise(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		JSONObject like = like(photo, p);
		if (num(p, "like") == 1 && like == null) {
			photo.getJSONArray("likes").add(byCaller(p));
		} else if (num(p, "like") == 0 && like != null) {
			photo.getJSONArray("likes").remove(like);
		}
		return reply(cmd, 1, "成功");
	}

	/** 100513: the uploader deletes the photo. */
	private JSONObject delete(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		if (!isOwner(photo, p)) {
			return reply(cmd, 0, "只能删除自己上传的照片");
		}
		store.photos().remove(photo);
		return reply(cmd, 1, "删除成功");
	}

	/** 100514: the uploader changes the description. */
	private JSONObject edit(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		if (!isOwner(photo, p)) {
			return reply(cmd, 0, "只能编辑自己上传的照片");
		}
		photo.put("desc", str(p, "desc"));
		return reply(cmd, 1, "修改成功");
	}

	/** 10057: a photo's comments, newest first, size of them; with dt only those newer than dt. */
	private JSONObject comments(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		long after = toLong(str(p, "dt"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : photo.getJSONArray("comments")) {
			if (((JSONObject) o).getLongValue("dt") > after) {
				list.add((JSONObject) o);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("dt")).reversed());
		JSONArray items = new JSONArray();
		for (JSONObject c : page(list, 1, num(p, "size"))) {
			JSONObject item = new JSONObject();
			item.put("username", c.getString("username"));
			item.put("content", c.getString("content"));
			item.put("dt", c.getString("dt"));
			item.put("avatarThumb", c.getString("avatarThumb"));
			items.add(item);
		}
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", items);
		return r;
	}

	/** 10058: the caller comments on a photo (commentId: the comment answered, 0 for none). */
	private JSONObject comment(String cmd, Map<String, Object> p) {
		JSONObject photo = photo(p);
		if (photo == null) {
			return reply(cmd, 0, "该照片已被删除");
		}
		String content = str(p, "content");
		if (content == null || content.trim().isEmpty()) {
			return reply(cmd, 0, "评论内容不能为空");
		}
		JSONObject c = byCaller(p);
		c.put("content", content);
		c.put("commentId", num(p, "commentId"));
		c.put("dt", String.valueOf(Math.max(System.currentTimeMillis(), lastCommentDt(photo) + 1)));
		photo.getJSONArray("comments").add(c);
		return reply(cmd, 1, "评论成功");
	}

	/** 100511: others' comments (type 1) or praises (type 2) on the caller's photos in a class, newest first. */
	private JSONObject toMe(String cmd, Map<String, Object> p) {
		String key = num(p, "type") == 2 ? "likes" : "comments";
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject photo : photos(num(p, "classId"), num(p, "userId"), num(p, "userType"), "0")) {
			for (Object o : photo.getJSONArray(key)) {
				JSONObject by = (JSONObject) o;
				if (by.getIntValue("userId") == num(p, "userId") && by.getIntValue("userType") == num(p, "userType")) {
					continue;
				}
				JSONObject item = new JSONObject();
				item.put("dt", by.getString("dt"));
				item.put("photoId", photo.getLongValue("id"));
				item.put("responder", by.getString("username"));
				item.put("thumb", photo.getString("thumb"));
				list.add(item);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("dt")).reversed());
		JSONObject r = reply(cmd, 1, "成功");
		r.put("items", new JSONArray(new ArrayList<Object>(page(list, 1, num(p, "size")))));
		return r;
	}

	/** 100510: a member of the class adds a set of uploaded photos {original, thumb, desc}. */
	private JSONObject upload(String cmd, Map<String, Object> p) {
		int classId = num(p, "classId");
		JSONObject role = store.findRole(num(p, "userId"), num(p, "userType"));
		boolean member = false;
		for (JSONObject m : store.members(classId)) {
			member |= role != null && m.getIntValue("userId") == role.getIntValue("userId")
					&& m.getIntValue("userType") == role.getIntValue("userType");
		}
		if (store.clazz(classId) == null || !member) {
			return reply(cmd, 0, "您不是该班级成员，不能上传照片");
		}
		Object sent = p.get("photos");
		JSONArray photos = sent instanceof JSONArray ? (JSONArray) sent
				: sent == null ? new JSONArray() : JSON.parseArray(String.valueOf(sent));
		if (photos.isEmpty()) {
			return reply(cmd, 0, "请选择上传的图片");
		}
		for (Object o : photos) {
			JSONObject sentPhoto = (JSONObject) o;
			JSONObject photo = byCaller(p);
			photo.put("classId", classId);
			photo.put("original", sentPhoto.getString("original"));
			photo.put("thumb", sentPhoto.getString("thumb"));
			photo.put("desc", sentPhoto.getString("desc"));
			photo.put("shareType", num(p, "shareType"));
			photo.put("studentId", num(p, "studentId"));
			store.addPhoto(photo);
		}
		return reply(cmd, 1, "上传成功");
	}

	/** Photos of a class, newest first; of one uploader when userId is not 0; of one day unless dt is "0". */
	private List<JSONObject> photos(int classId, int userId, int userType, String dt) {
		long day = toLong(dt);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : store.photos()) {
			JSONObject photo = (JSONObject) o;
			if (photo.getIntValue("classId") == classId
					&& (userId == 0 || photo.getIntValue("userId") == userId && photo.getIntValue("userType") == userType)
					&& (day == 0 || dayOf(photo.getLongValue("dt")) == dayOf(day))) {
				list.add(photo);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject ph) -> ph.getLongValue("dt"))
				.thenComparingLong(ph -> ph.getLongValue("id")).reversed());
		return list;
	}

	/** Page n (from 1; 0 counts as 1) of size entries; size 0 or less: all. */
	private static <T> List<T> page(List<T> list, int n, int size) {
		if (size <= 0) {
			return list;
		}
		int from = Math.min(list.size(), (Math.max(n, 1) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private JSONObject photo(Map<String, Object> p) {
		for (Object o : store.photos()) {
			if (((JSONObject) o).getLongValue("id") == num(p, "photoId")) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static boolean isOwner(JSONObject photo, Map<String, Object> p) {
		return photo.getIntValue("userId") == num(p, "userId") && photo.getIntValue("userType") == num(p, "userType");
	}

	private static JSONObject like(JSONObject photo, Map<String, Object> p) {
		for (Object o : photo.getJSONArray("likes")) {
			if (isOwner((JSONObject) o, p)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** A record made by the caller: userId, userType, username, avatarThumb, dt. */
	private JSONObject byCaller(Map<String, Object> p) {
		JSONObject role = store.findRole(num(p, "userId"), num(p, "userType"));
		JSONObject by = new JSONObject();
		by.put("userId", num(p, "userId"));
		by.put("userType", num(p, "userType"));
		by.put("username", role == null ? "" : role.getString("username"));
		by.put("avatarThumb", role == null ? "" : role.getString("avatarThumb"));
		by.put("dt", String.valueOf(System.currentTimeMillis()));
		return by;
	}

	private static long lastCommentDt(JSONObject photo) {
		long last = 0;
		for (Object o : photo.getJSONArray("comments")) {
			last = Math.max(last, ((JSONObject) o).getLongValue("dt"));
		}
		return last;
	}

	private static JSONObject brief(JSONObject photo) {
		JSONObject item = new JSONObject();
		item.put("id", photo.getLongValue("id"));
		item.put("original", photo.getString("original"));
		item.put("thumb", photo.getString("thumb"));
		item.put("desc", photo.getString("desc"));
		return item;
	}

	/** Start of the day (local time) holding the time. */
	private static long dayOf(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static long toLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
