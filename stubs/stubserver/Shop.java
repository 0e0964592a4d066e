/*
 * Stand-in for the app's server (which cannot be had): the shop and order REST paths
 * (/mobile/product/*, /mobile/shoppingCart/*, /mobile/order/*, /mobile/subjectMessage/homePage), on the
 * products, news, themes and orders of seed.json.
 * Ordering is billing: an order stays unpaid; only a test's own call (pay) pays it.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop's state: products (seed), each user's cart, follows and recommendations, orders,
 * evaluations. Users are told apart by the userId that ApiInterceptor adds (a guest sends none).
 */
public class Shop {

	/** Order states as the client reads them. */
	static final int CLOSED = 0, UNPAID = 1, PAID = 2, UNSUBSCRIBED = 3;

	private final Store store;
	private final JSONObject seed;
	private final Map<Long, JSONObject> products = new HashMap<Long, JSONObject>();
	/** cpId → the product's own app (packageName, downloadUrl of its trial version): seed "appPackages". */
	private final Map<Long, JSONObject> apps = new HashMap<Long, JSONObject>();
	private final Map<Integer, Set<Long>> carts = new HashMap<Integer, Set<Long>>();
	private final Map<Integer, Set<Long>> follows = new HashMap<Integer, Set<Long>>();
	private final Map<Integer, Set<Long>> recommends = new HashMap<Integer, Set<Long>>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> evaluations = new ArrayList<JSONObject>();
	private long nextOrderId = 1;

	Shop(Store store, JSONObject seed) {
		this.store = store;
		this.seed = seed;
		for (Object o : seed.getJSONArray("shopProducts")) {
			JSONObject product = (JSONObject) o;
			products.put(product.getLong("cpId"), product);
		}
		for (Object o : seed.getJSONArray("appPackages")) {
			apps.put(((JSONObject) o).getLong("cpId"), (JSONObject) o);
		}
		for (Object o : seed.getJSONArray("shopEvaluations")) {
			JSONObject seeded = (JSONObject) o;
			JSONObject role = store.findRole(seeded.getIntValue("userId"), 2);
			addEvaluation(seeded.getLongValue("cpId"), role.getString("username"), role.getString("avatarThumb"),
					seeded.getLongValue("createTime"), seeded.getString("content"), seeded.getJSONArray("evaluationPic"));
		}
		for (Object o : seed.getJSONArray("shopOrders")) {
			JSONObject order = (JSONObject) ((JSONObject) o).clone();
			orders.add(order);
			nextOrderId = Math.max(nextOrderId, order.getLongValue("id") + 1);
		}
	}

	/** A REST request of the shop, or null when the path is not the shop's. */
	synchronized JSONObject handle(String path, Map<String, Object> p) {
		int userId = Combine.num(p, "userId");
		long cpId = Combine.num(p, "cpId");
		switch (path) {
			case "/mobile/product/find-classification":
				return Rest.ok(seed.getJSONArray("shopCategories"));
			case "/mobile/product/guesssYouLikeAndAllUse":
				return Rest.ok(recommended(userId));
			case "/mobile/product/classification-detail":
				return Rest.ok(page(productsOf(Combine.num(p, "categoryId"), userId), p));
			case "/mobile/product/productDetail":
				return products.containsKey(cpId) ? Rest.ok(detail(cpId, userId, Combine.num(p, "userType")))
						: Rest.error(400, "产品不存在");
			case "/mobile/product/collectProduct":
				return Rest.ok(collect(cpId, userId, Combine.num(p, "type")).toJSONString());
			case "/mobile/product/evaluateDetail": {
				JSONObject r = new JSONObject();
				r.put("evaluationItems", evaluations(cpId));
				return Rest.ok(r.toJSONString());
			}
			case "/mobile/product/addEvaluate":
				return Rest.ok(evaluate(Combine.num(p, "productId"), userId, Combine.num(p, "userType"), p).toJSONString());
			case "/mobile/product/information":
				return Rest.ok(news(cpId));
			case "/mobile/subjectMessage/homePage":
				return Rest.ok(homePage(userId, Combine.num(p, "type")));
			case "/mobile/product/recommendedFamilyDetail":
				return Rest.ok(families(cpId, userId, Combine.num(p, "classId")));
			case "/mobile/product/inviteStuAndRecommend":
				return Rest.ok(inviteByPhone(cpId, userId, Combine.num(p, "classId"), Combine.str(p, "familyPhone"),
						Combine.str(p, "stuName")));
			case "/mobile/product/reverseOrder":
				return Rest.ok(reverseOrder(cpId, userId).toJSONString());
			case "/mobile/product/productFreeUse":
				// 100939: the shop tab's order of a product opened by SMS confirmation (pay_description)
				return Rest.ok(("100939".equals(Combine.str(p, "cmd")) ? reverseOrder(cpId, userId) : trial(cpId)).toJSONString());
			case "/mobile/product/use":
				return use(cpId, userId, Combine.num(p, "userType"), p);
			case "/mobile/product/on-order":
				return Rest.ok(onOrder());
			case "/mobile/shoppingCart/detail":
				return userId == 0 ? Rest.error(400, "请先登录") : Rest.ok(cart(userId));
			case "/mobile/shoppingCart/operation":
				return cartOperation(userId, cpId, Combine.num(p, "type"));
			case "/mobile/shoppingCart/clean":
				set(carts, userId).clear();
				return Rest.ok("");
			case "/mobile/order/list":
				return Rest.ok(page(ordersOf(userId, Combine.num(p, "orderState")), p));
			case "/mobile/order/operation":
				return p.containsKey("orderId") ? orderOperation(userId, Combine.num(p, "orderId"), Combine.num(p, "type"))
						: newOrder(cpId, userId);
			default:
				return null;
		}
	}

	// ---- a test's own call: billing ----

	/** A test's own call: the order is paid (status 2), as the carrier's billing would report. */
	public synchronized void pay(long orderId) {
		JSONObject order = order(orderId);
		order.put("orderStatus", PAID);
		order.put("orderTime", now());
		order.put("takeEffectTime", now());
	}

	/** The orders of a user, newest first (as the list sends them). */
	public synchronized List<JSONObject> orders(int userId) {
		return ordersOf(userId, -1);
	}

	public synchronized Set<Long> cartOf(int userId) {
		return new LinkedHashSet<Long>(set(carts, userId));
	}

	public synchronized Set<Long> follows(int userId) {
		return new LinkedHashSet<Long>(set(follows, userId));
	}

	// ---- products ----

	private List<JSONObject> productsOf(int categoryId, int userId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : sorted()) {
			if (product.getIntValue("categoryId") == categoryId) {
				list.add(product(product, userId));
			}
		}
		return list;
	}

	/** A product as the lists read it (Product). */
	private JSONObject product(JSONObject seeded, int userId) {
		JSONObject p = new JSONObject(true);
		for (String key : new String[]{"cpId", "cpTitle", "cpContent", "cpImageUrl", "cpPrice", "orderUrl", "hotLine",
				"paymentMethod", "accessSetEnable", "cpExpire", "cpFeeDescription", "categoryId"}) {
			p.put(key, seeded.get(key));
		}
		p.put("cpVideoUrl", new JSONArray());
		p.put("usersNumber", paidUsers(seeded.getLongValue("cpId")));
		p.put("isAddCart", set(carts, userId).contains(seeded.getLong("cpId")) ? 1 : 0);
		return p;
	}

	/** "Guess you like" (group 0) and "everyone uses" (group 1). */
	private JSONObject recommended(int userId) {
		JSONArray groups = new JSONArray();
		String[] names = {"猜你喜欢", "大家都在用"};
		for (int g = 0; g < names.length; g++) {
			JSONArray items = new JSONArray();
			for (JSONObject product : sorted()) {
				if (product.getIntValue("group") != g) {
					continue;
				}
				long cpId = product.getLongValue("cpId");
				JSONObject item = new JSONObject(true);
				item.put("productId", cpId);
				item.put("productName", product.getString("cpTitle"));
				item.put("productIntroduction", product.getString("cpContent"));
				item.put("productImage", product.getString("cpImageUrl"));
				item.put("orderUrl", product.getString("orderUrl"));
				item.put("cpPrice", product.get("cpPrice"));
				item.put("usersNumber", paidUsers(cpId));
				item.put("showOrder", product.getIntValue("showOrder") == 1 && !hasOrder(userId, cpId, PAID) ? 1 : 0);
				item.put("showTrial", product.getIntValue("showTrial"));
				item.put("payMethod", product.getIntValue("paymentMethod"));
				items.add(item);
			}
			JSONObject group = new JSONObject(true);
			group.put("name", names[g]);
			group.put("itemList", items);
			groups.add(group);
		}
		JSONObject data = new JSONObject();
		data.put("productList", groups);
		return data;
	}

	private List<JSONObject> sorted() {
		List<JSONObject> list = new ArrayList<JSONObject>(products.values());
		list.sort((a, b) -> Long.compare(a.getLongValue("cpId"), b.getLongValue("cpId")));
		return list;
	}

	/** One product as the detail screen reads it (ProductInfo), as seen by this user. */
	private JSONObject detail(long cpId, int userId, int userType) {
		JSONObject seeded = products.get(cpId);
		JSONObject d = product(seeded, userId);
		d.put("cpId", String.valueOf(cpId));
		d.put("cpPicUrl", new JSONArray());
		d.put("productDetail", seeded.getString("productDetail"));
		d.put("famOrderNum", paidUsers(cpId));
		boolean ordered = hasOrder(userId, cpId, PAID);
		d.put("isOrder", ordered ? 1 : 0);
		d.put("isStartUse", ordered || userType == 1 && seeded.getIntValue("accessSetEnable") == 1 ? 1 : 0);
		d.put("isConcerned", set(follows, userId).contains(cpId) ? 1 : 0);
		d.put("isRecommend", set(recommends, userId).contains(cpId) ? 1 : 0);
		JSONArray evaluations = evaluations(cpId);
		d.put("num", evaluations.size());
		d.put("productEvaluation", evaluations);
		for (JSONObject other : sorted()) {
			if (other.getLongValue("cpId") != cpId && other.getIntValue("categoryId") == seeded.getIntValue("categoryId")) {
				JSONObject similar = new JSONObject(true);
				similar.put("cpId", other.getLongValue("cpId"));
				similar.put("productName", other.getString("cpTitle"));
				similar.put("cpContent", other.getString("cpContent"));
				similar.put("cpImageUrl", other.getString("cpImageUrl"));
				similar.put("cpPrice", other.get("cpPrice"));
				similar.put("orderNum", paidUsers(other.getLongValue("cpId")));
				d.put("similarProducts", similar);
				break;
			}
		}
		return d;
	}

	/** Follow (1), recommend (2) or unfollow (3): {status (1 ok), msg}. */
	private JSONObject collect(long cpId, int userId, int type) {
		JSONObject r = new JSONObject(true);
		if (!products.containsKey(cpId) || userId == 0) {
			r.put("status", 0);
			r.put("msg", userId == 0 ? "请先登录" : "产品不存在");
		} else if (type == 2 && !set(recommends, userId).add(cpId)) {
			r.put("status", 0);
			r.put("msg", "您已推荐过该产品");
		} else {
			if (type == 1) {
				set(follows, userId).add(cpId);
			} else if (type == 3) {
				set(follows, userId).remove(cpId);
			}
			r.put("status", 1);
			r.put("msg", type == 1 ? "关注成功" : type == 3 ? "已取消关注" : "推荐成功");
		}
		return r;
	}

	/** Evaluations (EvaluationBean) of a product, newest first. */
	private JSONArray evaluations(long cpId) {
		JSONArray list = new JSONArray();
		for (JSONObject e : evaluations) {
			if (e.getLongValue("cpId") == cpId) {
				list.add(0, e);
			}
		}
		return list;
	}

	private void addEvaluation(long cpId, String name, String picture, long time, String content, JSONArray pictures) {
		JSONObject e = new JSONObject(true);
		e.put("cpId", cpId);
		e.put("evaluatorName", name);
		e.put("evaluatorUserPic", picture);
		e.put("createTime", time);
		e.put("content", content);
		e.put("evaluationPic", pictures);
		evaluations.add(e);
	}

	/** A teacher, or a parent who has paid for the product, evaluates it: {status (1 ok), msg}. */
	private JSONObject evaluate(long cpId, int userId, int userType, Map<String, Object> p) {
		JSONObject r = new JSONObject(true);
		JSONObject role = store.findRole(userId, userType);
		if (!products.containsKey(cpId) || role == null || userType != 1 && !hasOrder(userId, cpId, PAID)) {
			r.put("status", 0);
			r.put("msg", role == null ? "请先登录" : "开通后才能评价");
			return r;
		}
		boolean named = Combine.num(p, "isPublicName") == 1;
		JSONArray pictures = p.get("fileIdList") instanceof JSONArray ? (JSONArray) p.get("fileIdList") : new JSONArray();
		addEvaluation(cpId, named ? role.getString("username") : "匿名用户", named ? role.getString("avatarThumb") : "",
				System.currentTimeMillis(), Combine.str(p, "evaluationContent"), pictures);
		r.put("status", 1);
		r.put("msg", "评价成功");
		return r;
	}

	/** Product news (FoundCPBean) of one product, or of all when cpId is -1. */
	private JSONArray news(long cpId) {
		JSONArray list = new JSONArray();
		for (Object o : seed.getJSONArray("shopNews")) {
			JSONObject news = (JSONObject) o;
			if (cpId == -1 || news.getLongValue("messageProductId") == cpId) {
				list.add(news);
			}
		}
		return list;
	}

	/** Found home: the themes, and the news of all products (1) or of the followed ones (2). */
	private JSONObject homePage(int userId, int type) {
		JSONArray themes = new JSONArray();
		for (Object o : seed.getJSONArray("shopThemes")) {
			JSONObject theme = ((JSONObject) o).clone();
			JSONObject product = products.get(theme.getLong("productId"));
			theme.put("productTitle", product.getString("cpTitle"));
			theme.put("productIntroduction", product.getString("cpContent"));
			theme.put("productImage", product.getString("cpImageUrl"));
			themes.add(theme);
		}
		JSONArray messages = new JSONArray();
		for (Object o : news(-1)) {
			JSONObject news = (JSONObject) o;
			if (type == 1 || set(follows, userId).contains(news.getLong("messageProductId"))) {
				messages.add(news);
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("homePageTheme", themes);
		data.put("homePageMessage", messages);
		return data;
	}

	/** A teacher's view of the parents of one of the classes, and how far each has come with the product. */
	private JSONObject families(long cpId, int userId, int classId) {
		JSONObject r = new JSONObject(true);
		JSONObject clazz = store.clazz(classId);
		if (clazz == null || !clazz.getJSONArray("teacherIds").contains(userId)) {
			r.put("status", -1);
			r.put("msg", "您不是该班级的老师");
			return r;
		}
		JSONArray items = new JSONArray();
		List<JSONObject> members = store.members(classId);
		members.sort((a, b) -> Integer.compare(a.getIntValue("userId"), b.getIntValue("userId")));
		for (JSONObject member : members) {
			if (member.getIntValue("userType") == 2) {
				int familyId = member.getIntValue("userId");
				JSONObject family = new JSONObject(true);
				family.put("familyId", familyId);
				family.put("familyName", member.getString("username"));
				family.put("familyPic", member.getString("avatarThumb"));
				family.put("phone", member.getString("phone"));
				// 1 not yet invited, 2 opened, 3 invited (order unpaid), 4 refused (order closed)
				family.put("invitationStatus", hasOrder(familyId, cpId, PAID) ? 2 : hasOrder(familyId, cpId, UNPAID) ? 3
						: hasOrder(familyId, cpId, CLOSED) ? 4 : 1);
				items.add(family);
			}
		}
		r.put("status", 1);
		r.put("msg", "成功");
		r.put("items", items);
		return r;
	}

	/**
	 * A teacher recommends the product to the parent of a student of the class, named by phone and
	 * student name: that family gets a reserved order (InviteFamilyBean: status 1, or -1 and msg).
	 */
	private JSONObject inviteByPhone(long cpId, int userId, int classId, String phone, String stuName) {
		JSONObject r = families(cpId, userId, classId);
		if (r.getIntValue("status") != 1) {
			return r;
		}
		JSONObject family = null;
		for (JSONObject member : store.members(classId)) {
			if (member.getIntValue("userType") == 2 && member.getString("phone").equals(phone)
					&& member.getString("stuName").equals(stuName)) {
				family = member;
			}
		}
		if (family == null) {
			r.put("status", -1);
			r.put("msg", "本班没有该学生的家长");
			return r;
		}
		JSONObject order = reverseOrder(cpId, family.getIntValue("userId"));
		r.put("status", order.getIntValue("status") == 1 ? 1 : -1);
		r.put("msg", order.getString("msg"));
		return r;
	}

	// ---- ordering (billing: orders stay unpaid) ----

	/**
	 * Reserves an order of the product for the user (the parent's own order, or a family a teacher
	 * invites): {status, msg} and {code, message}, both read by the clients.
	 */
	private JSONObject reverseOrder(long cpId, int userId) {
		JSONObject r = new JSONObject(true);
		String msg;
		if (!products.containsKey(cpId) || userId == 0) {
			msg = userId == 0 ? "请先登录" : "产品不存在";
		} else if (hasOrder(userId, cpId, UNPAID) || hasOrder(userId, cpId, PAID)) {
			msg = "已有该产品的订单";
		} else {
			addOrder(cpId, userId);
			msg = "订购申请已提交，请留意短信确认";
			r.put("status", 1);
			r.put("code", 0);
		}
		r.putIfAbsent("status", 0);
		r.putIfAbsent("code", 1);
		r.put("msg", msg);
		r.put("message", msg);
		return r;
	}

	/** The order screen's record of an order before its web payment page: an unpaid order. */
	private JSONObject newOrder(long cpId, int userId) {
		if (!products.containsKey(cpId) || userId == 0) {
			return Rest.error(400, userId == 0 ? "请先登录" : "产品不存在");
		}
		for (JSONObject order : orders) {
			if (order.getIntValue("userId") == userId && order.getLongValue("cpId") == cpId
					&& order.getIntValue("orderStatus") == UNPAID) {
				return Rest.ok(order.getString("id"));
			}
		}
		return Rest.ok(String.valueOf(addOrder(cpId, userId).getLongValue("id")));
	}

	private JSONObject addOrder(long cpId, int userId) {
		JSONObject order = new JSONObject(true);
		order.put("id", nextOrderId++);
		order.put("userId", userId);
		order.put("cpId", cpId);
		order.put("orderStatus", UNPAID);
		order.put("createTime", now());
		orders.add(order);
		return order;
	}

	/** Delete (2) a closed or unsubscribed order, cancel (3) an unpaid one. */
	private JSONObject orderOperation(int userId, long orderId, int type) {
		JSONObject order = order(orderId);
		if (order == null || order.getIntValue("userId") != userId) {
			return Rest.error(400, "订单不存在");
		}
		int status = order.getIntValue("orderStatus");
		if (type == 2 && (status == CLOSED || status == UNSUBSCRIBED)) {
			orders.remove(order);
			return Rest.ok("删除成功");
		}
		if (type == 3 && status == UNPAID) {
			order.put("orderStatus", CLOSED);
			order.put("lastOperateTime", now());
			return Rest.ok("订单已取消");
		}
		return Rest.error(400, "该订单不能进行此操作");
	}

	/** Orders of a user in one state (-1 all), newest first, as the list reads them (Order). */
	private List<JSONObject> ordersOf(int userId, int state) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JSONObject order = orders.get(i);
			if (order.getIntValue("userId") != userId || state != -1 && order.getIntValue("orderStatus") != state) {
				continue;
			}
			JSONObject product = products.get(order.getLong("cpId"));
			JSONObject info = new JSONObject(true);
			info.put("name", product.getString("cpTitle"));
			info.put("imagePath", product.getString("cpImageUrl"));
			info.put("price", product.get("cpPrice"));
			info.put("chargeDes", product.getString("cpFeeDescription"));
			info.put("orderUrl", product.getString("orderUrl"));
			JSONObject o = (JSONObject) order.clone();
			o.put("phone", store.phoneOfUser(userId));
			o.put("totalFee", product.get("cpPrice"));
			o.put("productInfos", JSON.parseArray("[" + info.toJSONString() + "]"));
			list.add(o);
		}
		return list;
	}

	private JSONObject order(long orderId) {
		for (JSONObject order : orders) {
			if (order.getLongValue("id") == orderId) {
				return order;
			}
		}
		return null;
	}

	private boolean hasOrder(int userId, long cpId, int status) {
		for (JSONObject order : orders) {
			if (order.getIntValue("userId") == userId && order.getLongValue("cpId") == cpId
					&& order.getIntValue("orderStatus") == status) {
				return true;
			}
		}
		return false;
	}

	/** How many users have a paid order of the product. */
	private int paidUsers(long cpId) {
		Set<Integer> users = new LinkedHashSet<Integer>();
		for (JSONObject order : orders) {
			if (order.getLongValue("cpId") == cpId && order.getIntValue("orderStatus") == PAID) {
				users.add(order.getIntValue("userId"));
			}
		}
		return users.size();
	}

	// ---- trying and using ----

	/** Trial (100951): a product with a trial opens its page. */
	private JSONObject trial(long cpId) {
		JSONObject r = new JSONObject(true);
		JSONObject product = products.get(cpId);
		if (product != null && product.getIntValue("showTrial") == 1) {
			r.put("status", 1);
			r.put("cpUrl", product.getString("cpUrl"));
		} else {
			r.put("status", 0);
			r.put("msg", product == null ? "产品不存在" : "该产品暂不支持体验");
		}
		return r;
	}

	/** The more-apps page (HCategory): each category with its products as app items (ClassManagerAppItem). */
	private JSONArray onOrder() {
		JSONArray categories = new JSONArray();
		for (Object o : seed.getJSONArray("shopCategories")) {
			JSONObject category = (JSONObject) o;
			JSONArray items = new JSONArray();
			for (JSONObject product : sorted()) {
				if (product.getIntValue("categoryId") == category.getIntValue("categoryId")) {
					JSONObject item = new JSONObject(true);
					item.put("cpId", product.get("cpId"));
					item.put("name", product.get("cpTitle"));
					item.put("icon", product.get("cpImageUrl"));
					item.put("url", product.get("cpUrl"));
					items.add(item);
				}
			}
			JSONObject c = new JSONObject(true);
			c.put("categoryTitle", category.getString("categoryName"));
			c.put("items", items);
			categories.add(c);
		}
		return categories;
	}

	/**
	 * Start using (PermissionResult): 216 while the user's join-class request waits for audit; 2 for
	 * an app product (its trial download, and a login token for the installed app); 1 with a paid
	 * order, or for a teacher where the product allows it.
	 */
	private JSONObject use(long cpId, int userId, int userType, Map<String, Object> p) {
		JSONObject product = products.get(cpId);
		if (product == null) {
			return Rest.error(400, "产品不存在");
		}
		String phone = store.phoneOfUser(userId);
		JSONObject account = phone == null ? null : store.account(phone);
		if (account != null && account.getIntValue("auditStatus") == 0 && account.getIntValue("joinClassRecordId") > 0) {
			JSONObject r = new JSONObject(true);
			r.put("status", 216);
			r.put("auditInfomation", Collections.singletonMap("id", account.getIntValue("joinClassRecordId")));
			return Rest.ok(r.toJSONString());
		}
		// a parent's role not bound to an account (accountId -1) that has sent no join request yet
		// joins a class first, as the home's join-class notice sends it (JoinClassActivity, from_type -1)
		JSONObject role = store.storedRole(userId, userType);
		if (role != null && userType != 1 && role.getIntValue("accountId") == -1
				&& (account == null || account.getIntValue("joinClassRecordId") == 0)) {
			JSONObject r = new JSONObject(true);
			r.put("status", 215);
			return Rest.ok(r.toJSONString());
		}
		// the approving teacher (sub-role 5, to whom the me menu gives the approval entry) audits the join
		// applications waiting in their classes first (RequestJoinListActivity)
		if (role != null && userType == 1 && role.getIntValue("subRoleType") == 5
				&& store.classCircle().handle("100047", p).getJSONObject("data").getIntValue("count") > 0) {
			JSONObject r = new JSONObject(true);
			r.put("status", 217);
			return Rest.ok(r.toJSONString());
		}
		JSONObject app = apps.get(cpId);
		if (app != null) {
			JSONObject r = new JSONObject(true);
			r.put("status", 2);
			r.put("packageName", app.getString("packageName"));
			r.put("downloadUrl", app.getString("downloadUrl"));
			r.put("token", phone == null ? "" : store.newSession(phone));
			return Rest.ok(r.toJSONString());
		}
		if (!hasOrder(userId, cpId, PAID) && !(userType == 1 && product.getIntValue("accessSetEnable") == 1)
				&& !store.boundCps(userId).contains((int) cpId)) {
			// another role of the account holds the product: it is offered for binding (BindRoleActivity
			// shows it and binds the product to the caller through bindUser)
			for (Object o : phone == null ? new JSONArray() : store.roles(phone)) {
				JSONObject holder = (JSONObject) o;
				if (hasOrder(holder.getIntValue("userId"), cpId, PAID)) {
					JSONObject info = new JSONObject(true);
					info.put("picture", holder.getString("avatarThumb"));
					info.put("familyName", holder.getString("username"));
					info.put("schoolName", holder.getString("schoolName"));
					info.put("className", holder.getString("className"));
					JSONObject r = new JSONObject(true);
					r.put("status", 214);
					r.put("cpId", cpId);
					r.put("roleInformation", info);
					return Rest.ok(r.toJSONString());
				}
			}
			return Rest.error(400, "您尚未开通该产品");
		}
		JSONObject r = new JSONObject(true);
		r.put("status", 1);
		r.put("cpUrl", product.getString("cpUrl"));
		return Rest.ok(r.toJSONString());
	}

	// ---- cart ----

	private JSONObject cart(int userId) {
		JSONArray list = new JSONArray();
		float total = 0;
		for (long cpId : set(carts, userId)) {
			JSONObject product = product(products.get(cpId), userId);
			total += product.getFloatValue("cpPrice");
			list.add(product);
		}
		JSONObject data = new JSONObject(true);
		data.put("cpList", list);
		data.put("totalPrice", total);
		return data;
	}

	private JSONObject cartOperation(int userId, long cpId, int type) {
		if (userId == 0) {
			return Rest.error(400, "请先登录");
		}
		if (!products.containsKey(cpId)) {
			return Rest.error(400, "产品不存在");
		}
		if (type == 1) {
			set(carts, userId).add(cpId);
		} else {
			set(carts, userId).remove(cpId);
		}
		return Rest.ok("");
	}

	// ---- helpers ----

	private static Set<Long> set(Map<Integer, Set<Long>> map, int userId) {
		Set<Long> set = map.get(userId);
		if (set == null) {
			set = new LinkedHashSet<Long>();
			map.put(userId, set);
		}
		return set;
	}

	/** One page (pageNum from 1, pageSize) of a list. */
	private static List<JSONObject> page(List<JSONObject> list, Map<String, Object> p) {
		int size = Math.max(1, Combine.num(p, "pageSize"));
		int from = (Math.max(1, Combine.num(p, "pageNum")) - 1) * size;
		return from >= list.size() ? new ArrayList<JSONObject>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
