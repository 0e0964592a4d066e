/*
 * Lists information items for a product named in the intent extras. initComponent reads productId
 * and name, sets the title and attaches an adapter over foundCpList. asyncForData shows a progress
 * dialog and asks FoundViewModel for the items. Its observer then either shows the empty view or
 * appends the items. Because the adapter holds the same list object, notifyDataSetChanged shows
 * the appended rows. The swipe refresh and load-more callbacks only reset their indicators and do
 * not load anything.
 */
package cn.teltaren.shop;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.ProgressDialogHelper;
import app.text.time.DateFormatUtil;

import cn.teltaren.shop.model.FoundCPBean;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.baseadapter.DividerItemDecoration;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class CpInfomationListActivity extends LifecycleActivity<FoundViewModel> {
    /**
     * Shared by reference with the adapter, so it must be changed in place rather than reassigned,
     * or the adapter would keep showing the old list.
     */
    private List<FoundCPBean> foundCpList = new ArrayList<>();
    private View emptyView;
    private RecyclerView recyclerView;
    private SuperSwipeRefreshLayout refreshLayout;
    private CpInfomationAdapter adapter;
    private String productId;
    private String productName;

    @Override
    protected void asyncForData() {
        super.asyncForData();

        ProgressDialogHelper.showProgress(CpInfomationListActivity.this,
            getResources().getString(R.string.load_ing));

        // The observer is added after the request starts; LiveData still delivers a value that
        // arrives later, or the latest value as soon as the observer registers.
        mViewModel.loadCpList(productId);

        mViewModel.cpList.observe(this,fillist -> {
            // An empty result swaps the list for the empty view. A non-empty one is appended, so
            // repeated deliveries add up: two deliveries of 5 items give 10 rows.
            if(fillist.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }else {
                foundCpList.addAll(fillist);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void findWidgets() {
        emptyView = findViewById(R.id.empty_data_textview);
        refreshLayout = (SuperSwipeRefreshLayout) findView(R.id.evaluation_rv);
        // The RecyclerView lives inside the refresh layout. Its layout manager is set here, before
        // initComponent attaches the adapter.
        recyclerView = refreshLayout.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_cp_infomation_list;
    }

    @Override
    protected void initComponent() {
        productId = getIntent().getStringExtra("productId");
        productName = getIntent().getStringExtra("name");
        title.setText(productName+"资讯");
        adapter = new CpInfomationAdapter(mContext,foundCpList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(mContext,
                cn.teltaren.xxt.R.drawable.list_divider));

        // Both callbacks only turn their indicators off straight away, so pulling the list does
        // not fetch new items.
        refreshLayout.setOnSwipeRefreshRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                refreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * An inner (non-static) class, so the click handler can call the enclosing activity's
     * startActivity.
     */
    public class CpInfomationAdapter extends ItemClickAdapter {
        private List<FoundCPBean> items;
        protected Context context;

        public CpInfomationAdapter(Context context, List<FoundCPBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty rather than failing.
            if(items == null){
                return 0;
            }
            return items.size();
        }
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            final FoundCPBean item = items.get(position);
            holder.setImageView(R.id.iv_cp_logo,item.getMessageCoverImage());
            holder.setText(R.id.tv_cp_name,item.getMessageTitle());
            holder.setText(R.id.tv_cp_info_des,item.getMessageIntroduction());
            // Precondition: messageTime must be a decimal string that fits in a long; otherwise
            // Long.parseLong throws NumberFormatException while the row is being bound.
            holder.setText(R.id.tv_time, DateFormatUtil.formatTimestamp(Long.parseLong(item.getMessageTime())));
            holder.setText(R.id.tv_preview_num,"阅读 "+item.getReadTime());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row whose HTML URL is null or empty does nothing when tapped.
                    if(!TextUtils.isEmpty(item.getMessageHtmlUrl())){
                        Intent intent = new Intent(context, BrowserActivity.class);
                        intent.putExtra("url", item.getMessageHtmlUrl());
                        startActivity(intent);
                    }
                }
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored, so every row uses the same item layout.
            return new BaseViewHolder(R.layout.item_cp_infomation_layout, parent);
        }
    }
}
