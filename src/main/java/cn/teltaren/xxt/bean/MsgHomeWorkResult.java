/*
 * A BaseResponse subclass that carries a list of MsgHomeWorkList items; getItems returns null
 * until the list is set.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

public class MsgHomeWorkResult extends BaseResponse implements Serializable {

  private List<MsgHomeWorkList> items;

  public List<MsgHomeWorkList> getItems() {
    return items;
  }

  public void setItems(List<MsgHomeWorkList> items) {
    this.items = items;
  }
}
