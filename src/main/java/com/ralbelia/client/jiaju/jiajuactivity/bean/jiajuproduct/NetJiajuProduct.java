/*
 * Holds one home-furnishing product from the product list reply. The fragment fills a list of
 * these from the reply's "products" array and stores it in JiajuIns, and the cart adapter searches
 * that list by pid to build cart items from name, price and is_bookable. The getters only read the
 * public fields; nothing here checks or converts the values.
 */
package com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct;

import java.io.Serializable;
import java.util.List;

/**
 * 获取家居的产品都有哪些
 */
public class NetJiajuProduct implements Serializable {

    public String pid;
    public String name;
    public String album_thumbnail;
    public int price;
    public int price_market;
    public String type1;
    public int status;
    public int inventory;
    public int is_direct_selling;
    public int leadtime;
    public int is_bookable;
    public String name_append;
    public int has_stock;

    /**
     * The nested detail's fields are private with getters only, so other code can read them but
     * not set them.
     */
    public NormalDetailBean normal_detail;

    public List<List<String>> properties;
    public List<String> albums;
    public List<String> tags;

    public String getAlbum_thumbnail() {
        return album_thumbnail;
    }

    public int getHas_stock() {
        return has_stock;
    }

    public int getInventory() {
        return inventory;
    }

    public int getIs_bookable() {
        return is_bookable;
    }

    public int getIs_direct_selling() {
        return is_direct_selling;
    }

    public int getLeadtime() {
        return leadtime;
    }

    public String getName() {
        return name;
    }

    public String getName_append() {
        return name_append;
    }

    public NormalDetailBean getNormal_detail() {
        return normal_detail;
    }

    public String getPid() {
        return pid;
    }

    public int getPrice() {
        return price;
    }

    public int getPrice_market() {
        return price_market;
    }

    public int getStatus() {
        return status;
    }

    public String getType1() {
        return type1;
    }

    /**
     * Each inner list is one property entry; this class does not interpret how its strings are
     * laid out.
     */
    public List<List<String>> getProperties() {
        return properties;
    }

    public List<String> getAlbum() {
        return albums;
    }

    public List<String> getTags() {
        return tags;
    }

    public static class NormalDetailBean implements Serializable {
        public int getPrice_market() {
            return price_market;
        }

        public int getRealtime_inventory() {
            return realtime_inventory;
        }

        private int price_market;
        private int realtime_inventory;
    }

    /**
     * Always returns 0, whatever the reply holds, so cart items built from this product get a
     * price delta of 0 and their shown price equals price.
     */
    public int getPrice_delta() {
        return 0;
    }

}
