/*
 * A BaseResponse subclass that adds the latest notice entries as a list of MsgNotifyList;
 * getNoticeItems returns null until the list is set.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

public class MsgNotifyResult extends BaseResponse implements Serializable {

  /**
   * 最新消息
   */
  private List<MsgNotifyList> noticeItems;

  public List<MsgNotifyList> getNoticeItems() {
    return noticeItems;
  }

  public void setNoticeItems(List<MsgNotifyList> noticeItems) {
    this.noticeItems = noticeItems;
  }
}
