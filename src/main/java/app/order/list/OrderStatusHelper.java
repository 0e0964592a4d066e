/*
 * Maps an order status code to button labels and visibility, and to either a colored status text
 * for a list row or a text with an icon for the detail screen. It also builds the detail summary
 * text. Each instance serves one status. The four-argument constructor also carries the order id
 * used by bindDetail and the minutes shown for status 1 in detail mode. Statuses 0 to 3 get their
 * own values, and any other code keeps the pending-payment defaults.
 */
package app.order.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.order.model.OrderDetail;
import cn.teltaren.xxt.widget.StateButton;

import cn.teltaren.xxt.R;

public class OrderStatusHelper {

    private int status;
    private long orderId;
    private Activity activity;

    /**
     * Read only for status 1 in detail mode; it stays 0 when the two-argument constructor is used.
     */
    private int minutesLeft;

    /**
     * Chooses which status view updateStatus writes: text and color for the list view, or text and
     * icon for the detail view.
     */
    public final static int MODE_LIST = 1;
    public final static int MODE_DETAIL = 2;

    /**
     * Leaves orderId at 0, so bindDetail on an instance built this way prints an id of 0.
     */
    public OrderStatusHelper(int status, Activity activity) {
        this.status = status;
        this.activity = activity;
    }

    public OrderStatusHelper(long orderId, int status, Activity activity, int minutesLeft) {
        this.orderId = orderId;
        this.status = status;
        this.activity = activity;
        this.minutesLeft = minutesLeft;
    }

    /**
     * Only the status view for the given mode is touched, so the other may be null; OrderAdapter
     * passes null for detailStatusView. Both buttons are made visible first, then hidden as the status requires.
     */
    public void updateStatus(int mode, StateButton payButton, StateButton cancelButton, TextView listStatusView, TextView detailStatusView) {
        int icon = R.drawable.success;
        String btnLeftText = "去支付";
        String btnRightText = "取消订单";
        // Despite its name, this holds the status text that the list row shows.
        String payStatusId = "待支付";
        // Text for the detail screen; the list shows payStatusId instead
        String detailStatusText;
        int color = R.color.text_red;
        payButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        switch (status) {
            case 0:
                payStatusId = "交易关闭";
                payButton.setVisibility(View.GONE);
                icon = R.drawable.close;
                btnRightText = "删除订单";
                detailStatusText = "交易关闭";
                btnLeftText = null;
                break;
            case 1:
                icon = R.drawable.weizhifu;
                // Stays null in list mode, but only the detail view reads it. For example,
                // minutesLeft 15 gives two lines, with 15 in the second.
                detailStatusText = mode == MODE_DETAIL ? "等待支付\n剩" + minutesLeft + "分钟自动关闭" : null;
                break;
            case 2:
                payStatusId = "交易成功";
                cancelButton.setVisibility(View.GONE);
                btnLeftText = "退订业务";
                color = R.color.green;
                icon = R.drawable.success;
                detailStatusText = "交易成功";
                btnRightText = null;
                break;
            case 3:
                payStatusId = "已退订";
                payButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                color = R.color.text_red;
                icon = R.drawable.tuiding;
                detailStatusText = "已退订";
                btnLeftText = null;
                btnRightText = null;
                break;
            default:
                detailStatusText = "等待支付";
                break;
        }

        // Every null label belongs to a button hidden above (pay in 0 and 3, cancel in 2 and 3),
        // so no visible button is left blank.
        payButton.setText(btnLeftText);
        cancelButton.setText(btnRightText);

        if (mode == MODE_DETAIL) {
            detailStatusView.setText(detailStatusText);
            Drawable drawable = ContextCompat.getDrawable(activity, icon);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size; the icon sits to the right of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            detailStatusView.setCompoundDrawables(null, null, drawable, null);
        } else if (mode == MODE_LIST) {
            listStatusView.setText(payStatusId);
            listStatusView.setText(payStatusId);
            listStatusView.setTextColor(ContextCompat.getColor(activity, color));
        }


    }

    /**
     * Picks a string resource by status and fills it with the order id and the times that status
     * has reached. Status 1 and unknown codes use the creation time only. Status 0 adds the close
     * time. Status 2 adds order and enable times, and status 3 also adds the unsubscribe time.
     */
    public void bindDetail(TextView textView, OrderDetail detail) {
        String closeTime = detail.getCloseTime();
        String createTime = detail.getCreateTime();
        String enableTime = detail.getEnableTime();
        String orderTime = detail.getOrderTime();
        String unsubscribeTime = detail.getUnsubscribeTime();

        // This is the value kept for codes outside 0 to 3, because the switch has no default
        // branch.
        String contentTemplate = activity.getString(R.string.order_detail_no_payment, orderId + "", createTime);
        switch (status) {
            case 0:
                contentTemplate = activity.getString(R.string.order_detail_cancelled, orderId + "", createTime, closeTime);
                break;
            case 1:
                contentTemplate = activity.getString(R.string.order_detail_no_payment, orderId + "", createTime);
                break;
            case 2:
                contentTemplate = activity.getString(R.string.order_detail_done, orderId + "", createTime, orderTime, enableTime);
                break;
            case 3:
                contentTemplate = activity.getString(R.string.order_detail_unsubscribed, orderId + "", createTime, orderTime, enableTime, unsubscribeTime);
                break;
        }
        textView.setText(contentTemplate);

    }

}
