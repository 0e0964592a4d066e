/*
 * Holds a cart's product list and a float total price; nothing keeps the total in step with the
 * list.
 */
package cn.teltaren.shop.model;

import java.util.List;

public class Carts {

  private List<Product> cpList;
  private float totalPrice;

  public List<Product> getCpList() {
    return cpList;
  }

  public float getTotalPrice() {
    return totalPrice;
  }

  public void setCpList(List<Product> cpList) {
    this.cpList = cpList;
  }

  public void setTotalPrice(float totalPrice) {
    this.totalPrice = totalPrice;
  }
}
