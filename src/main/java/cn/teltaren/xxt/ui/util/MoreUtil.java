/*
 * Keeps a process-wide, synchronized recent-apps list in memory and mirrors it as JSON in
 * preference store 3, under a key ending in the current user id. initMore must run once a role
 * exists to load the list. add updates memory and rewrites the stored JSON on each call, and get
 * reads with a 1-based position.
 */
package cn.teltaren.xxt.ui.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * “最近使用”的应用：最多保存5个，最近点击的排在最前，按用户保存在偏好设置(store 3)中。
 */
public class MoreUtil {

	/** 最多保存的个数 */
	private static final int MAX_COUNT = 5;

	private static final String KEY_RECENT = "MORE_RECENT_USED_";

	/**
	 * Shared by all callers, which is why every public method is synchronized.
	 */
	private static final List<ClassManagerAppItem> recentItems = new ArrayList<ClassManagerAppItem>();

	private MoreUtil() {
	}

	/**
	 * 读取当前用户最近使用的应用（登录后调用）
	 */
	public static synchronized void initMore() {
		recentItems.clear();
		String json = getPreference().getString(getKey(), "");
		if (!TextUtils.isEmpty(json)) {
			try {
				// A malformed stored value is logged and leaves the list empty.
				recentItems.addAll(JSON.parseArray(json, ClassManagerAppItem.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录一次点击：移到最前，超出5个时去掉最早的
	 */
	public static synchronized void add(ClassManagerAppItem item) {
		if (item == null) {
			return;
		}
		// Walking backwards keeps removals from skipping entries. Duplicates match on type plus
		// name, not on the object itself.
		for (int i = recentItems.size() - 1; i >= 0; i--) {
			ClassManagerAppItem old = recentItems.get(i);
			if (old.getType() == item.getType() && TextUtils.equals(old.getName(), item.getName())) {
				recentItems.remove(i);
			}
		}
		recentItems.add(0, item);
		// For example, 5 stored items plus a new one make 6, and the last, oldest, item is
		// dropped.
		while (recentItems.size() > MAX_COUNT) {
			recentItems.remove(recentItems.size() - 1);
		}
		// The whole list is rewritten on every click.
		getPreference().setString(getKey(), JSON.toJSONString(recentItems));
	}

	public static synchronized boolean isEmpty() {
		return recentItems.isEmpty();
	}

	/**
	 * 第 position 个最近使用的应用，从1开始（0是列表标题）；没有时返回null
	 */
	public static synchronized ClassManagerAppItem get(int position) {
		// Position 1 maps to index 0; position 0 and positions past the end return null.
		int index = position - 1;
		if (index < 0 || index >= recentItems.size()) {
			return null;
		}
		return recentItems.get(index);
	}

	private static SPreferenceUtil getPreference() {
		return SPreferenceUtil.getInstance(BaseApplication.getAppContext(), 3);
	}

	private static String getKey() {
		// The key follows the current role, so each user's list is kept separately; a role must
		// already be set.
		return KEY_RECENT + BaseApplication.getRole().getUserId();
	}
}
