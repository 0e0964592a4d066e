/*
 * Callbacks for removing a row, adding a product to the cart, or buying it.
 */
package cn.teltaren.shop.listener;

import cn.teltaren.shop.model.Product;

public interface OnProductActionListener {

    /* 删除一条 */
    void removeItem(int position);

    /* 添加到购物车 */
    void addToCart(Product product);

    /* 跳转购买 */
    void buy(Product product);
}
