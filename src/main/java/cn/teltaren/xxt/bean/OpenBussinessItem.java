/*
 * Holds one product that can be opened: an id, an intro URL, a name, a pinyin string, a price and
 * a record id. It implements IPickerViewData, so a picker wheel from that library can list these
 * items directly.
 */
package cn.teltaren.xxt.bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 开通产品实体类
 */
public class OpenBussinessItem implements IPickerViewData {

    private String id;
    private String introUrl;
    private String name;
    private String pingyingStr;
    /**
     * The price is kept as a String, so it is shown exactly as received, and any arithmetic on it
     * first needs a parse.
     */
    private String price;
    private String recordId;

    public String getId() {
        return id;
    }

    public String getIntroUrl() {
        return introUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * The picker shows the name as each row's label. Changing this return value changes what users
     * see in the wheel.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public String getPingyingStr() {
        return pingyingStr;
    }

    public String getPrice() {
        return price;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntroUrl(String introUrl) {
        this.introUrl = introUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPingyingStr(String pingyingStr) {
        this.pingyingStr = pingyingStr;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
}
