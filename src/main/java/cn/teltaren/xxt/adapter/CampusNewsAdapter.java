/*
 * Passes everything to CampusNewsAdapter2 unchanged, so both classes render news rows identically.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.bean.CampusNews;

import java.util.List;

/**
 * 江西、山东的动态列表：行与 {@link CampusNewsAdapter2} 相同。
 */
public class CampusNewsAdapter extends CampusNewsAdapter2 {

	public CampusNewsAdapter(Context context, List<CampusNews> news, int style) {
		super(context, news, style);
	}

	public CampusNewsAdapter(Context context, List<CampusNews> news) {
		super(context, news);
	}
}
