/*
 * Abstract fragment base for a RecyclerView list backed by mDataList. It mirrors the activity
 * version, but it runs findWidgets and then initComponent itself in onViewCreated, also looks up a
 * toolbar, and always uses a LinearLayoutManager. Subclasses provide the RecyclerView and the row
 * holders. Unlike the activity version, setUpData keeps the existing mDataList.
 */
package cn.teltaren.xxt;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.baseadapter.BaseListAdapter;
import cn.teltaren.xxt.baseadapter.BasePullViewHolder;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.ui.BaseFragment;

import java.util.ArrayList;

/**
 * @ClassName: BaseRefreshListFragment
 * @Description: 下拉刷新的list基类
 */
public abstract class BaseRefreshListFragment<T> extends BaseFragment {

    protected RecyclerView recycler;
    protected BaseListAdapter adapter;
    protected ArrayList<T> mDataList = new ArrayList<>();
    public Toolbar toolbar;
    public SuperSwipeRefreshLayout refreshRV;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_leave;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findWidgets must come first, because setUpData dereferences recycler.
        findWidgets();
        initComponent();
    }

    @Override
    protected void findWidgets() {
        // The view with id titleLayout is cast to a support Toolbar, so a different view type
        // there fails with ClassCastException.
        toolbar = (Toolbar) findView(R.id.titleLayout);
        recycler = getRecycler();
    }

    @Override
    protected void initComponent() {
        setUpData();
    }

    protected void setUpData() {
        setUpAdapter();
        //默认线性布局
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        if (getItemDecoration() != null) {
            recycler.addItemDecoration(getItemDecoration());
        }
        recycler.setAdapter(adapter);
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
            // A null list counts as zero items.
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
        // i is the adapter position; with a header, the data index is i - 1, so i = 3 removes
        // mDataList[2].
        mDataList.remove(adapter.hasHeaderView() ? (i - 1) : i);
        adapter.notifyItemRemoved(i);
        adapter.notifyItemRangeChanged(i, adapter.getItemCount());
    }
}
