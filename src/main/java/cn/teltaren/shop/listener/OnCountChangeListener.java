/*
 * Callback that passes a single new count value.
 */
package cn.teltaren.shop.listener;

public interface OnCountChangeListener {

    void changeCount(int count);
}
