/*
 * Keeps its topic list in the CampusNewsAdapter2 base, starting from an empty list, and offers
 * clear, append and last-item calls under the names that paging code uses. The fragment and the
 * circle title are only stored through their setters.
 */
package cn.teltaren.xxt.adapter.gz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Display;

import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.bean.CampusNews;

import java.util.ArrayList;
import java.util.List;

/**
 * 贵州版话题列表：行与 {@link CampusNewsAdapter2} 相同，列表由适配器自己持有。
 */
public class CampusNewsAdapter extends CampusNewsAdapter2 {

	/** 所在的页面，详情返回时由它接收结果 */
	private Fragment fragment;

	public CampusNewsAdapter(Context context, int mode, boolean showCircle, Display display) {
		// The base always starts from a fresh empty list, so topics appear only after addList is
		// called.
		super(context, new ArrayList<CampusNews>());
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/** 所在圈子的名称 */
	private String title;

	public void setTitle(String title) {
		this.title = title;
	}

	public void clearList() {
		clearData();
	}

	public void addList(List<CampusNews> list) {
		appendData(list);
	}

	/** 最后一条话题，列表为空时返回 null */
	public CampusNews getLastNews() {
		return getLastItem();
	}
}
