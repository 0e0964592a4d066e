/*
 * Shows the families linked to a product and class, and lets the user send an invitation by
 * tapping a row or open TuijianAddUserActivity from the title bar icon. The starting list may come
 * from the intent's "familys" extra; if it is not empty it is shown directly, otherwise
 * asyncForData loads it through joinFamily. joinFamilyResult refills the list in place unless its
 * status is 2. inviteResult reads a JSON status, and on success reloads the list.
 */
package cn.teltaren.shop;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;

import cn.teltaren.shop.adapter.FamilyAdapter;
import cn.teltaren.shop.model.FamilyInfoBean;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.widget.SuperSwipeRefreshLayout;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class InvitedParentsActivity extends LifecycleActivity<FoundViewModel> {
    private List<FamilyInfoBean> familyList = new ArrayList<>();
    SuperSwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private FamilyAdapter adapter;
    private String productId;
    /**
     * Stays -1 unless the intent has "classId". It is passed to joinFamily and forwarded to the
     * add-user screen.
     */
    private long classId = -1;

    @Override
    protected void asyncForData() {
        super.asyncForData();
        // A list supplied through the intent skips the network load; a missing or empty list shows
        // progress and requests the families instead.
        if (familyList != null && familyList.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            ProgressDialogHelper.showProgress(mContext, getString(R.string.load_ing));
            mViewModel.joinFamily(productId, classId);
        }
    }

    @Override
    protected void findWidgets() {
        refreshLayout = (SuperSwipeRefreshLayout) findView(R.id.tuijian_rv);
        recyclerView = refreshLayout.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_tuijian_cp;
    }

    @Override
    protected void initComponent() {
        rightIvTitleBar("推荐", R.drawable.icon_add_jiahao);
        productId = getIntent().getStringExtra("productId");
        if (getIntent().hasExtra("classId")) {
            classId = getIntent().getLongExtra("classId", 0);
        }
        // Both indicators start off, and the listeners below only turn them off again, so pulling
        // the list never reloads it.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoadMore(false);
        refreshLayout.setOnSwipeRefreshRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
            @Override
            public void onLoadMore() {
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
            }
        });
        // The reassignment must happen before the adapter is created, because the adapter keeps
        // the list object it is given.
        if (getIntent().hasExtra("familys")) {
            familyList = getIntent().getParcelableArrayListExtra("familys");
        }
        adapter = new FamilyAdapter(mContext, familyList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ProgressDialogHelper.showProgress(mContext, "正在发送...");
                // position indexes familyList, which is the same list object the adapter displays,
                // so the tapped row and the invited family match.
                mViewModel.inviteFamily(productId, familyList.get(position).getFamilyId());
            }
        });

        mViewModel.inviteResult.observe(this, result -> {
            ProgressDialogHelper.dismissProgress();
            int status = JsonParser.parse(result).getInteger("status");
            String msg = JsonParser.parse(result).getString("msg");
            // Status 1 counts as success: the user gets a confirmation and the list is reloaded
            // through joinFamily. Any other status shows the server's msg text.
            if (status == 1) {
                ToastUtil.show(mContext, "邀请发送成功！");
                ProgressDialogHelper.showProgress(mContext, getString(R.string.load_ing));
                mViewModel.joinFamily(productId, classId);
            } else {
                ToastUtil.show(mContext, msg);
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current productId and classId on, so the add-user screen works on the
                // same product and class.
                Intent intent = new Intent(mContext, TuijianAddUserActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });
        // Status 2 leaves the current rows as they are. Any other status clears the list and
        // refills it in place, which keeps the adapter and the click handler on the same list.
        mViewModel.joinFamilyResult.observe(this,familyBean -> {
            if(familyBean.getStatus()!=2){
                familyList.clear();
                familyList.addAll(familyBean.getItems());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
