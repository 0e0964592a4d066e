/*
 * Shows one order passed in the launching intent: the product list, a status label, pay and cancel
 * buttons, a block of order times and a price summary line. Button clicks go through
 * OrderButtonClickListener back to onOrderAction. That method either opens the first product's
 * order page in BrowserActivity or asks OrderTabViewModel to submit the operation. A true value on
 * the view model's operateResult then closes the screen. initComponent reads the fields filled by
 * getIntentData and the widgets found by findWidgets, so both must run before it.
 */
package cn.teltaren.order.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import app.common.AppConstants;
import app.navigation.IntentHelper;
import app.order.list.OrderActionListener;
import app.order.list.OrderButtonClickListener;
import app.order.list.OrderStatusHelper;
import app.order.list.adapter.ProductAdapter;

import cn.teltaren.order.model.Order;
import cn.teltaren.order.model.OrderDetail;
import cn.teltaren.order.model.ProductInfo;
import cn.teltaren.order.viewmodel.OrderTabViewModel;
import cn.teltaren.ssp.base.BaseListAdapter2;
import cn.teltaren.ssp.base.LifecycleActivity;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.widget.StateButton;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends LifecycleActivity<OrderTabViewModel> implements OrderActionListener {
    private TextView paymentStatusView; //订单状态
    private StateButton paymentOkButton, paymentCancelButton; //付款及取消按钮
    private TextView orderDetailView;
    private Order order; //订单详情
    private OrderDetail orderDetail;
    private int orderStatus;
    private long orderId;
    /**
     * Starts empty but is replaced by the order's own product list in getIntentData; its size
     * gives the item count in the summary line.
     */
    private List<ProductInfo> productInfos = new ArrayList<>();
    private TextView totalView;
    private RecyclerView productRecyclerView;

    /**
     * One listener object serves both buttons and captures the order and status as they are at
     * bind time. Passing this activity as the OrderActionListener is what routes clicks to
     * onOrderAction.
     */
    private void bindActionButtons(Order order, int orderSatus) {
        OrderButtonClickListener orderListener = new OrderButtonClickListener(
            this, order, orderSatus, this);
        paymentOkButton.setOnClickListener(orderListener);
        paymentCancelButton.setOnClickListener(orderListener);
    }

    @Override
    protected void findWidgets() {
        productRecyclerView = findViewById(R.id.rv_order_product);
        paymentStatusView = (TextView) findViewById(R.id.tv_payment_status);
        paymentOkButton = (StateButton) findViewById(R.id.btn_payment_ok);
        paymentCancelButton = (StateButton) findViewById(R.id.btn_payment_cancel);
        orderDetailView = (TextView) findViewById(R.id.tv_order_detail);
        totalView = (TextView) findViewById(R.id.tv_total);
        // Registered here, so mViewModel must already exist when findWidgets runs. Only a true
        // value finishes the screen, but every posted value sets the shared AppConstants.isEnabled
        // flag back to true.
        mViewModel.operateResult.observe(this, isFinished -> {
            if (isFinished) finish();
            AppConstants.isEnabled = true;
        });
    }

    @Override
    protected void getIntentData() {
        // Precondition: the intent must carry an Order parcel under "java_bean", because the id,
        // status and products are read from it straight away.
        order = getIntent().getExtras().getParcelable("java_bean");
        orderId = order.getId();
        orderStatus = order.getOrderStatus();
        productInfos = order.getProductInfos();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initComponent() {
        normalTitleBar("订单详情");
        // Collects the order's five time values in this order so that the status helper can write
        // them into the detail text view.
        orderDetail = new OrderDetail(order.getLastOperateTime(),
            order.getCreateTime(),
            order.getTakeEffectTime(),
            order.getOrderTime(),
            order.getUnsubscribeTime());
        setUpData();
        // The helper fills the status label and both buttons from orderStatus before the click
        // listener is attached, and then writes the detail block.
        OrderStatusHelper helper = new OrderStatusHelper(orderId, orderStatus, this, 29);
        helper.updateStatus(2, paymentOkButton, paymentCancelButton, null, paymentStatusView);
        bindActionButtons(order, orderStatus);
        helper.bindDetail(orderDetailView, orderDetail);
        Spanned spanned = Html.fromHtml(String.format("<font color='#9c9c9c'>共%d件商品</font>　<font " +
                                                          "color='#2A2A2A'>合计:</font>" +
                                                          "<font color='#FF0029'>￥%.2f</font>" +
                                                          "<font color='#2A2A2A'>/月</font>",
            productInfos.size(),
            order.getTotalFee()));

        totalView.setText(spanned);
    }

    protected void setUpData() {
        // The adapter receives the whole order and also the product rows. The rows are added
        // before the adapter is attached, so the first layout pass already has them.
        BaseListAdapter2<ProductInfo> adapter = new ProductAdapter(this,order);
        productRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.addAll(productInfos);
        productRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onOrderAction(Order order, int orderStatus) {
        // Status 1 opens the first product's order URL in the in-app browser, which requires the
        // order to have at least one product. The URL and the id both come from the activity's own
        // order field, not from the order argument.
        if (orderStatus == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("url",this.order.getProductInfos().get(0).getOrderUrl());
            IntentHelper.startActivityWithBundle(this, BrowserActivity.class, bundle);
        } else {
            // Every other status is sent as the operation type together with the order id. On
            // success, the operateResult observer set up in findWidgets closes this screen.
            mViewModel.operateOrder(this.order.getId(), orderStatus);
        }
    }
}
