/*
 * Callback through which order buttons report an order and an integer action code.
 */
package app.order.list;

import cn.teltaren.order.model.Order;

public interface OrderActionListener {

    void onOrderAction(Order order, int action);

}
