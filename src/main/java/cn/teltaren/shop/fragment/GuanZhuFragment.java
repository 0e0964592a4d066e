/*
 * Shows the follow page as a vertical list of messages; tapping an item opens BrowserActivity with
 * that item's HTML URL. The list, its adapter and the request for type 2 are set up in
 * asyncForData. The view model's recommendData then refills the list and toggles an empty-state
 * view. reload() asks for the same data again, and updateCpList lets a caller push a list in
 * directly. Both depend on asyncForData having created the adapter.
 */
package cn.teltaren.shop.fragment;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.teltaren.shop.adapter.FoundCpAdapter;
import cn.teltaren.shop.model.FoundCPBean;
import cn.teltaren.shop.model.FoundHomeData;
import cn.teltaren.shop.viewmodel.FoundViewModel;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.LifecycleFragment1;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class GuanZhuFragment extends LifecycleFragment1<FoundViewModel> {

    public static final String TAG = "FoundFragmentNews";
    private RecyclerView recyclerView;

    private FoundCpAdapter adapter;
    private List<FoundCPBean> items =new ArrayList<>();

    @Override
    public void closeLoading() {
        super.closeLoading();
    }

    @Override
    protected void findWidgets() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected int getLayoutId() {
        // Shares its layout with the recommendation page, so that layout must provide both
        // recycler_view and tv_emptyview.
        return R.layout.fragment_tuijian;
    }

    /**
     * Stores the given type in the arguments under "type".
     */
    public static GuanZhuFragment newInstance(int type) {
        GuanZhuFragment fgt = new GuanZhuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fgt.setArguments(bundle);
        return fgt;
    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected void asyncForData() {
        adapter = new FoundCpAdapter(mContext, items);
        adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the items field at tap time, so it indexes the list most recently shown.
                FoundCPBean bean = items.get(position);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", bean.getMessageHtmlUrl());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        mViewModel.loadRecommendData(2);
        mViewModel.recommendData.observe(this, new Observer<FoundHomeData>() {
            @Override
            public void onChanged(@Nullable FoundHomeData data) {
                // The list is cleared before either branch, so null or empty data leaves an empty
                // list behind the visible empty view.
                items.clear();
                if (data==null||data.getHomePageMessage()==null||data.getHomePageMessage().size()==0){
                    mView.findViewById(R.id.tv_emptyview).setVisibility(View.VISIBLE);
                    adapter.refreshList(items);
                }else {
                    mView.findViewById(R.id.tv_emptyview).setVisibility(View.GONE);
                    items.addAll(data.getHomePageMessage());
                    adapter.refreshList(items);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }


    public void reload(){
        mViewModel.loadRecommendData(2);
    }

    /**
     * With a non-empty list, items becomes the caller's own list object, so a later observer
     * update clears that same list. With null or empty input, the list is emptied and the empty
     * view is shown.
     */
    public void updateCpList(int type, List<FoundCPBean> cpList){
        items.clear();
        if (cpList!=null&&cpList.size()!=0){
            items = cpList;
            adapter.refreshList(cpList);
            mView.findViewById(R.id.tv_emptyview).setVisibility(View.GONE);
        }else {
            mView.findViewById(R.id.tv_emptyview).setVisibility(View.VISIBLE);
            adapter.refreshList(items);
        }
    }
}
