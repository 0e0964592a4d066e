/*
 * Handles clicks on an order's two buttons and chooses what to do by the order status passed in as
 * type. For status 1, the cancel button asks for confirmation and then reports action 3, while any
 * other button reports action 1 at once. Status 2 shows a one-button notice and reports nothing.
 * Statuses 0 and 3 ask for confirmation and then report action 2.
 */
package app.order.list;

import android.view.View;

import app.ui.dialog.DialogHelper;

import cn.teltaren.order.model.Order;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

public class OrderButtonClickListener implements View.OnClickListener {

    private BaseActivity activity;
    private Order order;
    private int type;
    private OrderActionListener listener;


    public OrderButtonClickListener(BaseActivity activity, Order order, int type, OrderActionListener listener) {
        this.activity = activity;
        this.order = order;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only type 1 checks which button was clicked; the other types treat both buttons the
        // same.
        int id = view.getId();
        if (type == 1) {
            if (id == R.id.btn_payment_cancel) {
                DialogHelper.showUpdateDialog(
                        2,
                        activity,
                        "取消订单",
                        "确定取消？取消后需要重新下单",
                        activity.getString(R.string.ok),
                        view1 -> listener.onOrderAction(order, 3),
                        activity.getString(R.string.cancel));
            } else {
                listener.onOrderAction(order, 1);
            }

        } else if (type == 2) {
            // The OK handler only closes the dialog, so the listener is never called for this
            // status.
            DialogHelper.showUpdateDialog(
                    1,
                    activity,
                    "业务退订",
                    "退订业务请发送0000到10086",
                    activity.getString(R.string.ok),
                    view1 -> DialogHelper.dismissCurrent(),
                    ""
            );
        } else if (type == 3 || type == 0) {
            // The same confirmation serves types 0 and 3; any type outside 0 to 3 makes a click do
            // nothing.
            DialogHelper.showUpdateDialog(
                    2,
                    activity,
                    "", "确定删除订单吗?", activity.getString(R.string.ok),
                    view1 -> listener.onOrderAction(order, 2),
                    activity.getString(R.string.cancel)
            );
        }
    }
}
