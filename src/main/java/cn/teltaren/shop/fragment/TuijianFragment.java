/*
 * Shows a vertical list of FoundCPBean messages from FoundViewModel home data and opens a tapped
 * message's messageHtmlUrl in BrowserActivity. findWidgets must set up recyclerView before
 * asyncForData builds the adapter, registers the observer and starts the first load. After that,
 * the observer and showMessages refill the same beans list and toggle the tv_emptyview
 * placeholder.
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
import cn.teltaren.ssp.base.LifecycleFragment1;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class TuijianFragment extends LifecycleFragment1<FoundViewModel> {
    public static final String TAG = "FoundFragmentNews";
    private RecyclerView recyclerView;
    /**
     * One list instance shared with the adapter and read by the click listener. It is cleared and
     * refilled in place and never reassigned, so clicks index the data last handed to the adapter.
     */
    private List<FoundCPBean> beans = new ArrayList<>();
    private FoundCpAdapter adapter;


    @Override
    protected void initComponent() {

    }

    @Override
    protected void asyncForData() {
        adapter = new FoundCpAdapter(mContext, beans);
        adapter.setOnItemClickListener(new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                FoundCPBean bean = beans.get(position);
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("url", bean.getMessageHtmlUrl());
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
        // The load starts before the observer is registered; LiveData still hands its latest value
        // to a new observer once this fragment is started.
        mViewModel.loadHomeData(1);

        mViewModel.homeData.observe(this, new Observer<FoundHomeData>() {
            @Override
            public void onChanged(@Nullable FoundHomeData foundHomeData) {
                // Clearing first means a null or empty result leaves the adapter with an empty
                // list rather than the previous messages.
                beans.clear();

                if (foundHomeData == null
                        || foundHomeData.getHomePageMessage() == null
                        || foundHomeData.getHomePageMessage().size() == 0) {
                    mView.findViewById(R.id.tv_emptyview).setVisibility(View.VISIBLE);
                    adapter.refreshList(beans);
                } else {
                    mView.findViewById(R.id.tv_emptyview).setVisibility(View.GONE);
                    beans.addAll(foundHomeData.getHomePageMessage());
                    adapter.refreshList(beans);
                }
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void closeLoading() {
        super.closeLoading();
    }

    @Override
    protected void findWidgets() {
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tuijian;
    }

    /**
     * 创建fragment，并以参数传入type
     */
    public static TuijianFragment newInstance(int type) {
        // The type is kept in the arguments, which the framework restores when it recreates the
        // fragment.
        TuijianFragment f = new TuijianFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }


    /**
     * Starts another load with the same argument as asyncForData. The result arrives through the
     * homeData observer registered there, so asyncForData must have run first.
     */
    public void loadData() {
        mViewModel.loadHomeData(1);
    }


    /**
     * The type parameter is unused. On a non-empty list, the caller's items are copied into beans,
     * so the caller's list itself is never changed.
     */
    public void showMessages(int type, List<FoundCPBean> messages) {
        // Uses the adapter created in asyncForData, so it must not run before that. Unlike the
        // observer, it does not set the adapter on the RecyclerView again.
        beans.clear();
        if (messages == null || messages.size() == 0) {
            mView.findViewById(R.id.tv_emptyview).setVisibility(View.VISIBLE);
            adapter.refreshList(beans);
        } else {
            beans.addAll(messages);
            adapter.refreshList(beans);
            mView.findViewById(R.id.tv_emptyview).setVisibility(View.GONE);
        }

    }
}
