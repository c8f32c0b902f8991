/*
 * Holds a list of products with their pid, name, per-user-type prices, stock, bookable flag, tags
 * and images. Product2sEntity exposes getters only.
 */
package com.ralbelia.client.laidian.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 来电/点餐的产品集合。Product2sEntity 由 Gson 从服务器 "products" 数组解析，字段名即 JSON 键名。
 */
public class Product {

    /**
     * May be null; ProductIns.getAllProducts treats null as an empty list.
     */
    private ArrayList<Product2sEntity> product2s;

    public ArrayList<Product2sEntity> getProduct2s() {
        return product2s;
    }

    public void setProduct2s(ArrayList<Product2sEntity> product2s) {
        this.product2s = product2s;
    }

    /**
     * Serializable, which lets a product travel in an Intent extra.
     */
    public static class Product2sEntity implements Serializable {
        /**
         * Key under which Cart stores the product and by which ProductIns removes duplicate search
         * hits.
         */
        private String pid;
        private String name;
        /**
         * 按用户类型的价格(分)：下标 1 合伙人(dshop)，2 厨房(cshop)，3 普通用户(normal)
         */
        private int[] price;
        /**
         * 每件的差价(分)，购物车总价减去它
         */
        private int price_delta;
        /**
         * 库存
         */
        private int inventory;
        /**
         * 1:库存不足时仍可预订
         */
        private int is_bookable;
        /**
         * Matched against category names and promotion tags by ProductIns; a null list never
         * matches.
         */
        private List<String> tags;
        /**
         * Image sources handed to ImageUtility; SanjiProductAdapter shows only the first.
         */
        private List<String> album;

        public String getPid() {
            return pid;
        }

        public String getName() {
            return name;
        }

        public int[] getPrice() {
            return price;
        }

        public int getPrice_delta() {
            return price_delta;
        }

        public int getInventory() {
            return inventory;
        }

        public int getIs_bookable() {
            return is_bookable;
        }

        public List<String> getTags() {
            return tags;
        }

        public List<String> getAlbum() {
            return album;
        }
    }
}
