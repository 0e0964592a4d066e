/*
 * Shows one tab of the user's orders in a swipe-refresh list, fetching pages through
 * OrderTabViewModel and switching between the order adapter and an empty-state adapter. The order
 * type comes from the "type_order" argument set by newInstance, and loading starts when the
 * fragment first becomes visible. The page field is shared by all paths: it is reset to 1 for
 * refresh, resume reloads and after an order operation, and it is advanced by one for each
 * non-null list the view model publishes. Adapter actions either open a browser page or go to the
 * view model, whose result reloads from page 1.
 */
package cn.teltaren.order.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.order.list.OrderActionListener;
import app.order.list.adapter.OrderAdapter;
import app.common.AppConstants;
import app.navigation.IntentHelper;
import app.core.lib.common.account.AccountUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.order.model.Order;
import cn.teltaren.order.viewmodel.OrderTabViewModel;
import cn.teltaren.ssp.base.EmptyDataAdapter;
import cn.teltaren.ssp.base.LifecycleFragment;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.widget.SuperSwipeRefreshLayout;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 我的订单
 */

public class MyOrderFragment extends LifecycleFragment<OrderTabViewModel>implements View.OnClickListener, OrderActionListener {
    public static final String orderStatusKey="ORDER_STATUS";
    private EmptyDataAdapter emptyAdapter;
    private OrderAdapter adapter;
    private List<Order> orders;
    private int orderType;
    private RecyclerView recyclerView;
    /**
     * Next page to request, starting at 1; the list observer moves it forward after each delivered
     * list.
     */
    private int page = 1;
    private Button paymentButton;
    private LinearLayout bottomLayout;
    private SuperSwipeRefreshLayout refreshLayout;

    private void initData() {
        orders = new ArrayList<>();
        adapter = new OrderAdapter(this.mActivity, orderType,this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        asyncForData();
    }

    /**
     * Logged-out users get the empty-state adapter and no request is made.
     */
    protected void asyncForData() {

        if (!AccountUtil.isLoggedIn()) {
            recyclerView.setAdapter(emptyAdapter);
        } else {
            this.recyclerView.setAdapter(adapter);
            mViewModel.loadOrders(orderType, page);
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_order;
    }

    @Override
    protected void initListener() {
        super.initListener();
        this.paymentButton.setOnClickListener(this);
        // Only the type-1 tab listens on "ORDER_IS_SHOW", applying each posted int directly as the
        // bottom bar's visibility.
        if (orderType == 1) {
            LifeDataBus.getInstance().getChannel("ORDER_IS_SHOW", Integer.class)
                    .observe(this, visibility -> {
                        bottomLayout.setVisibility(visibility);
                    });
        }
        refreshLayout.setOnSwipeRefreshRefreshListener(new SuperSwipeRefreshLayout.OnSwipeRefreshRefreshListener() {
            @Override
            public void onLoadMore() {
                // Requests the current page, which the list observer has already advanced past the
                // last page loaded.
                mViewModel.loadOrders(orderType, page);
            }

            @Override
            public void onRefresh() {
                page = 1;
                mViewModel.loadOrders(orderType, page);
            }
        });


    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        bottomLayout = findView(R.id.ll_bottom);
        paymentButton = findView(R.id.btn_payment_ok);
        refreshLayout = findView(R.id.sr_refresh_layout);
        String noOrderStr = getString(R.string.order_empty_str);
        emptyAdapter = new EmptyDataAdapter(noOrderStr, R.drawable.empty_order);
        recyclerView = refreshLayout.getRefreshableView();
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderType = bundle.getInt("type_order");
        }
        // Page 1 replaces the list, or shows the empty adapter for zero orders; later pages
        // append. Example: a first load of 3 orders moves page from 1 to 2, so the next load-more
        // asks for page 2. An empty first page also advances page to 2.
        mViewModel.orderList.observe(this, orderList -> {
            if (orderList != null) {
                if (page == 1) {
                    refreshLayout.setRefreshing(false);
                    if (orderList.size() > 0) {
                        recyclerView.setAdapter(adapter);
                        adapter.refreshAll(orderList);
                    } else {
                        recyclerView.setAdapter(emptyAdapter);
                    }
                } else {
                    refreshLayout.setLoadMore(false);
                    adapter.addAll(orderList);
                }
                page += 1;
            }
        });
        // Any operation result, whatever its value, reloads from page 1.
        mViewModel.operateResult.observe(this,result ->{
            page=1;
            asyncForData();
        });

    }

    @Override
    public void onClick(View v) {
        // The payment button shows the adapter's selected order ids in a toast.
        ToastUtil.show(mActivity,"选中的ids:"+adapter.selectedOrderIds.toString());
    }

    @Override
    public void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // initData creates the adapter and layout manager, so it runs here, on first visibility,
        // before loading.
        this.page = 1;
        initData();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // AppConstants.isEnabled is a global flag: the first tab resumed while it is set reloads
        // from page 1 and clears it, so other tabs skip the reload.
        if (AppConstants.isEnabled) {
            page = 1;
            asyncForData();
            AppConstants.isEnabled = false;
        }
    }

    public static MyOrderFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_order", type);
        MyOrderFragment orderListFragment = new MyOrderFragment();
        orderListFragment.setArguments(bundle);
        return orderListFragment;
    }

    @Override
    public void onOrderAction(Order order, int action) {
        // Action 1 opens the order URL of the order's first product info in BrowserActivity;
        // get(0) requires that list to be non-empty. Every other action code goes to operateOrder
        // with the order id.
        if(action==1){
            Bundle bundle=new Bundle();
            String url=order.getProductInfos().get(0).getOrderUrl();
            bundle.putString("url",url);
            IntentHelper.startActivityWithBundle(mActivity, BrowserActivity.class,bundle);
            return;
        }
        mViewModel.operateOrder(order.getId(),action);
    }
}
