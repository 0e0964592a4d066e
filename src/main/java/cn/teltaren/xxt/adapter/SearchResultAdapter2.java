/*
 * Lists app search results through FoundCpListAdapter, fixing its row layout to
 * guangdong_found_cplist_item.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.found.FoundCpListAdapter;
import cn.teltaren.xxt.bean.FoundCpBean;

import java.util.List;

/**
 * 应用搜索结果、最近使用与我的应用列表（type 为请求类型）
 */
public class SearchResultAdapter2 extends FoundCpListAdapter {

	public SearchResultAdapter2(Context context, List<FoundCpBean> cpList, int type) {
		super(context, R.layout.guangdong_found_cplist_item, cpList);
	}
}
