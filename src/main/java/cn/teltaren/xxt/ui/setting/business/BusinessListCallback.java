/*
 * Result handler for BusinessListActivityFJ. It closes the loading dialog on every path, then
 * either shows a failure toast or parses the JSON into GzBusynessList and gives the adapter one
 * merged list.
 */
package cn.teltaren.xxt.ui.setting.business;

import org.json.JSONObject;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.BusynessPassItem;
import cn.teltaren.xxt.bean.GzBusynessList;

import java.util.ArrayList;
import java.util.List;

/**
 * 福建版业务列表的返回（10093）：关闭加载框，列出用户的业务（已审核在前，未审核在后）。
 */
class BusinessListCallback implements ResultCallback {
	private final BusinessListActivityFJ activity;

	BusinessListCallback(BusinessListActivityFJ activity) {
		this.activity = activity;
	}

	@Override
	public void onGetResult(String url, String code, JSONObject content, int error) {
		activity.closeDialog();
		// A non-zero error or a missing body leaves the list already shown unchanged.
		if (error != 0 || content == null) {
			ToastUtil.showToast(activity, "请求失败!");
			return;
		}
		GzBusynessList list = FastJsonUtil.parseObject(content.toString(), GzBusynessList.class);
		List<BusynessPassItem> items = new ArrayList<BusynessPassItem>();
		// A null parse result or a null part adds nothing, so the adapter gets an empty or partial
		// list instead of failing.
		if (list != null && list.getPassedItems() != null) {
			items.addAll(list.getPassedItems());
		}
		if (list != null && list.getNoPassItems() != null) {
			items.addAll(list.getNoPassItems());
		}
		activity.adapter.setList(items);
		activity.adapter.notifyDataSetChanged();
	}
}
