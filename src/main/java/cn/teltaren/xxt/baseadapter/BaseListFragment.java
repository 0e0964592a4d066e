/*
 * Base for fragments that show mDataList in a vertical RecyclerView. findWidgets looks up the list
 * by the subclass's getRecycler id and the tv_no_data text; initComponent then builds the private
 * ListAdapter, sets a LinearLayoutManager, adds the optional divider and attaches the adapter. The
 * adapter takes its row count from mDataList, asks isSectionHeader for each row's type, and hands
 * holder creation back to the subclass through getViewHolder. showSuccessView and showErrorView
 * toggle which of the two widgets is visible.
 */
package cn.teltaren.xxt.baseadapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BaseFragment;

/**
 * RecyclerView 列表 Fragment 基类：子类给出列表控件的 id（getRecycler）和行 ViewHolder，
 * 数据放在 mDataList；列表为空或出错时用 showErrorView 显示布局中的 tv_no_data 提示。
 */
public abstract class BaseListFragment<T> extends BaseFragment {

	/** 分组标题行的类型。 */
	protected static final int VIEW_TYPE_SECTION_HEADER = 1;

	/**
	 * Assigned in findWidgets and used by initComponent and the show methods, so findWidgets has
	 * to run before any of them.
	 */
	protected RecyclerView recycler;
	protected TextView tv_no_data;
	protected BaseListAdapter adapter;
	/**
	 * Starts empty rather than null, so a fresh fragment shows zero rows.
	 */
	protected ArrayList<T> mDataList = new ArrayList<T>();

	/** 列表 RecyclerView 的 id。 */
	public abstract int getRecycler();

	/**
	 * viewType is 0 for ordinary rows, or VIEW_TYPE_SECTION_HEADER when isSectionHeader returned
	 * true for that position.
	 */
	protected abstract BasePullViewHolder getViewHolder(ViewGroup parent, int viewType);

	@Override
	protected void findWidgets() {
		recycler = (RecyclerView) findView(getRecycler());
		tv_no_data = (TextView) findView(R.id.tv_no_data);
	}

	@Override
	protected void initComponent() {
		adapter = new ListAdapter();
		recycler.setLayoutManager(new LinearLayoutManager(mContext));
		// Subclasses can return null from getItemDecoration to get no dividers; the default adds
		// one DividerItemDecoration using list_divider.
		RecyclerView.ItemDecoration decoration = getItemDecoration();
		if (decoration != null) {
			recycler.addItemDecoration(decoration);
		}
		recycler.setAdapter(adapter);
	}

	protected RecyclerView.ItemDecoration getItemDecoration() {
		return new DividerItemDecoration(mContext, R.drawable.list_divider);
	}

	/** 第 position 行是否是分组标题行（类型为 VIEW_TYPE_SECTION_HEADER）；默认没有分组。 */
	protected boolean isSectionHeader(int position) {
		return false;
	}

	public void showSuccessView() {
		recycler.setVisibility(View.VISIBLE);
		tv_no_data.setVisibility(View.GONE);
	}

	public void showErrorView(String msg) {
		recycler.setVisibility(View.GONE);
		tv_no_data.setVisibility(View.VISIBLE);
		tv_no_data.setText(msg);
	}

	private class ListAdapter extends BaseListAdapter {

		@Override
		protected int getDataCount() {
			// A null list counts as zero rows instead of throwing.
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		protected int getDataViewType(int position) {
			// Only two types are produced: 1 for header rows and 0 for every other row.
			return isSectionHeader(position) ? VIEW_TYPE_SECTION_HEADER : 0;
		}

		@Override
		protected BasePullViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
			return getViewHolder(parent, viewType);
		}
	}
}
