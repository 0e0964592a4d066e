/*
 * Abstract activity base for a RecyclerView list backed by mDataList. findWidgets takes recycler
 * from the subclass's getRecycler. initComponent then calls setUpData, which creates the adapter
 * and attaches a layout manager, a divider and the adapter, so recycler must be found first.
 * Subclasses supply row holders through getViewHolder, and ListAdapter sizes itself from
 * mDataList. showSuccessView and showErrorView switch between the list and tv_no_data, which must
 * be set before they are called.
 */
package cn.teltaren.xxt;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.baseadapter.BaseListAdapter;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;

/**
 * @ClassName: BaseRefreshListActivity
 * @Description: 下拉刷新的list基类
 */
public abstract class BaseRefreshListActivity<T> extends BaseActivity {

    protected TextView tv_no_data;
    public SuperSwipeRefreshLayout refreshRV;
    protected RecyclerView recycler;
    protected BaseListAdapter adapter;
    protected ArrayList<T> mDataList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_manage_leave;
    }

    @Override
    protected void findWidgets() {
        recycler = getRecycler();
    }

    @Override
    protected void initComponent() {
        setUpData();
    }

    protected void setUpData() {
        setUpAdapter();
        // The list is replaced after the adapter is built; this works because ListAdapter reads
        // the outer mDataList field on each count. Any items added before setUpData are dropped.
        mDataList = new ArrayList<>();
        recycler.setLayoutManager(getLayoutManager());
        // getItemDecoration is called twice, so the instance created for the null check is not the
        // one added.
        if (getItemDecoration() != null) {
            recycler.addItemDecoration(getItemDecoration());
        }
        recycler.setAdapter(adapter);
    }

    //默认线性布局
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(mContext);
    }

    protected void setUpAdapter() {
        adapter = new ListAdapter();
    }

    public abstract RecyclerView getRecycler();

    protected RecyclerView.ItemDecoration getItemDecoration() {
        return new DividerItemDecoration(mContext, R.drawable.list_divider);
    }

    protected abstract BasePullViewHolder getViewHolder(ViewGroup parent, int viewType);

    protected boolean isSectionHeader(int position) {
        return false;
    }

    public class ListAdapter extends BaseListAdapter {
        @Override
        protected int getDataCount() {
            // A null list counts as zero items, so the adapter shows no data rows.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        protected BasePullViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
            return getViewHolder(parent, viewType);
        }
    }

    /**
     * 删除数据之后删除item
     */
    public void removeItem(int i) {
        // i is the adapter position; a header shifts data by one, so with a header, i = 3 removes
        // mDataList[2]. The range notify from i rebinds the rows that follow, so their positions
        // update.
        mDataList.remove(adapter.hasHeaderView() ? (i - 1) : i);
        adapter.notifyItemRemoved(i);
        adapter.notifyItemRangeChanged(i, adapter.getItemCount());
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
}
