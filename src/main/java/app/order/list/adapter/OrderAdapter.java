/*
 * Binds each order to a list row. Status texts and buttons come from OrderStatusHelper in list
 * mode. Both buttons share one OrderButtonClickListener, which forwards to the listener given
 * here. The row embeds a ProductAdapter for the order's products and shows a count-and-total line.
 * In mode 1, a checkbox keeps selectedOrderIds up to date and posts GONE or VISIBLE to the
 * ORDER_IS_SHOW channel on every change.
 */
package app.order.list.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import app.order.list.OrderActionListener;
import app.order.list.OrderButtonClickListener;
import app.order.list.OrderStatusHelper;

import cn.teltaren.order.model.Order;
import cn.teltaren.order.model.ProductInfo;
import cn.teltaren.ssp.base.BaseListAdapter2;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.event.LifeDataBus;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.widget.StateButton;

import cn.teltaren.xxt.R;

import java.util.LinkedList;
import java.util.List;

public class OrderAdapter extends BaseListAdapter2<Order> {

    /**
     * These hold the views of the row being bound and are overwritten on every bind. bindActions
     * reads payButton and cancelButton, so it must run after they are set.
     */
    private StateButton payButton;
    private StateButton cancelButton;
    private RecyclerView productList;
    private TextView payStatusView;
    private BaseActivity activity;
    /**
     * Lives across binds, so a row's checked state survives view recycling; it is public for
     * outside readers.
     */
    public LinkedList<Long> selectedOrderIds;
    private int mode;
    private OrderActionListener listener;

    public OrderAdapter(BaseActivity activity, int mode, OrderActionListener listener) {
        this.activity = activity;
        this.mode = mode;
        selectedOrderIds = new LinkedList<>();
        this.listener = listener;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.recycler_item_order;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        payStatusView = (TextView) holder.getView(R.id.pay_status);
        payButton = (StateButton) holder.getView(R.id.btn_payment_ok);
        cancelButton = (StateButton) holder.getView(R.id.btn_payment_cancel);
        productList = (RecyclerView) holder.getView(R.id.rv_order_product);

        Order order = dList.get(position);

        long id = order.getId();
        int status = order.getOrderStatus();

        OrderStatusHelper helper = new OrderStatusHelper(status, activity);
        helper.updateStatus(OrderStatusHelper.MODE_LIST, payButton, cancelButton, payStatusView, null);

        bindActions(order, status);


        // A new product adapter and layout manager are created on every bind, so a recycled row
        // never shows another order's products.
        BaseListAdapter2<ProductInfo> adapter = new ProductAdapter(activity, order);
        List<ProductInfo> infoList = order.getProductInfos();
        adapter.addAll(infoList);
        productList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        productList.setAdapter(adapter);



        // For example, two products give a count of 2, and the total fee is printed with two
        // decimals followed by a per-month suffix.
        Spanned productDescription = Html.fromHtml(String.format("<font color='#9c9c9c'>共%d件商品</font>　" +
                        "<font color='#2A2A2A'>合计:</font><font color='#FF0029'>￥%.2f</font><font color='#2A2A2A'>/月</font>",
                infoList.size(), order.getTotalFee()));

        holder.setText(R.id.tv_total, productDescription);

        CheckBox cbSelect = (CheckBox)  holder.getView(R.id.cb_add);
        if(mode == 1) {

            // The old listener is cleared before setChecked; otherwise restoring a recycled
            // checkbox would fire the previous row's listener and change another order's
            // selection.
            cbSelect.setOnCheckedChangeListener(null);
            cbSelect.setChecked(selectedOrderIds.contains(id));
            cbSelect.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    selectedOrderIds.add(id);
                } else {
                    // id is a primitive long, so it boxes to Long and remove(Object) deletes the
                    // id by value, not by index.
                    selectedOrderIds.remove(id);
                }
                // For example, unchecking the only selected order leaves size 0 and posts GONE.
                int visible = selectedOrderIds.size() > 0 ? View.VISIBLE:View.GONE;
                LifeDataBus.get().with("ORDER_IS_SHOW", Integer.class).postValue(visible);
            });
        }

    }

    /**
     * One listener instance serves both buttons and tells them apart by view id.
     */
    private void bindActions(Order order, int orderStatus) {

        OrderButtonClickListener listener = new OrderButtonClickListener(activity, order, orderStatus, this.listener);
        payButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }


}
