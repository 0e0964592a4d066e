/*
 * Holds one list, empty at construction, and returns that same instance on every getItems call.
 */
package cn.teltaren.xxt.adapter;

import java.util.ArrayList;
import java.util.List;

/** 教育视频页的适配器；视频页由网页呈现，页面只持有它，它不带条目（首页轮播按条目数回绕）。 */
public class EducationVideoAdapter {

	private final List<Object> items = new ArrayList<Object>();

	public List<Object> getItems() {
		return items;
	}
}
