/*
 * Holds the home page's product groups: a list of named groups, each with its own list of
 * ShopRecommend items. It is plain data with getters and setters, and any of the lists may be null
 * until set.
 */
package cn.teltaren.shop.model;

import java.util.List;

/**
 * 商城首页的商品分组（猜你喜欢、大家都在用）
 */
public class ProductData {

    private List<ProductListBean> productList;

    public ProductData() {
    }

    public List<ProductListBean> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductListBean> productList) {
        this.productList = productList;
    }

    /**
     * 一个分组：分组名称和其中的商品
     */
    public static class ProductListBean {

        private String name;
        private List<ShopRecommend> itemList;

        public ProductListBean() {
        }

        /**
         * Returns the list itself, not a copy.
         */
        public List<ShopRecommend> getItemList() {
            return itemList;
        }

        public String getName() {
            return name;
        }

        public void setItemList(List<ShopRecommend> itemList) {
            this.itemList = itemList;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
