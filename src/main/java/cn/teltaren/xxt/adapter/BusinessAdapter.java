/*
 * Fixes the parent to type 2 with no activity or handler, so rows only display names and never
 * send clicks.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

/**
 * 福建版业务列表的行：业务名称，同广州版已审核的一栏（只显示）。
 */
public class BusinessAdapter extends BusinessStatusAdapter {

	public BusinessAdapter(Context context) {
		super(context, null, 2, 0, null);
	}
}
