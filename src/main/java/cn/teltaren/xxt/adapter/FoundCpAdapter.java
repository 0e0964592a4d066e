/*
 * Keeps its own reference to the CP list beside the one handed to FoundCpListAdapter, and declares
 * the callback for changes of ad page.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.adapter.found.FoundCpListAdapter;
import cn.teltaren.xxt.bean.FoundCpBean;

import java.util.List;

/**
 * 发现页应用（CP）列表
 */
public class FoundCpAdapter extends FoundCpListAdapter {
	private List<FoundCpBean> cpList;

	public FoundCpAdapter(Context context, List<FoundCpBean> cpList) {
		super(context, cpList);
		this.cpList = cpList;
	}

	public void setCpList(List<FoundCpBean> cpList) {
		this.cpList = cpList;
	}

	public List<FoundCpBean> getList() {
		return cpList;
	}

	/** 广告翻页 */
	public interface FoundAdPageListener {
		/**
		 * Receives the index of the newly selected ad page.
		 */
		void onPageSelected(int position);
	}
}
