/*
 * Adds the lookup of the empty-data text view to the parent's widget setup.
 */
package cn.teltaren.xxt.baseadapter;

import android.widget.TextView;

import cn.teltaren.xxt.BaseRefreshListActivity;
import cn.teltaren.xxt.R;

/**
 * 不带下拉刷新的 RecyclerView 列表页：列表的搭建沿用 BaseRefreshListActivity，
 * 另从布局中取出“暂无数据”提示 tv_no_data，供 showErrorView / showSuccessView 切换。
 */
public abstract class BaseListActivity<T> extends BaseRefreshListActivity<T> {

	@Override
	protected void findWidgets() {
		// Parent setup runs first so the list views exist before this lookup; tv_no_data is a
		// field inherited from the parent.
		super.findWidgets();
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
	}
}
