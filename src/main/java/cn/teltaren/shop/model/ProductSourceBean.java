/*
 * Holds one carousel item: an int type that tells video from image, and its URL; other type values
 * are given no meaning here.
 */
package cn.teltaren.shop.model;

/**
 * 商品详情轮播的素材：type 为 1 是视频，2 是图片
 */
public class ProductSourceBean {

    private int type;
    private String url;

    public ProductSourceBean() {
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
