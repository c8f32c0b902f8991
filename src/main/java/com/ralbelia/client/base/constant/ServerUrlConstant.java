package com.ralbelia.client.base.constant;

import java.util.Locale;

/**
 * Server methods. The URL of a method is the server base address (system property
 * "hclz.server", with a trailing slash) + group + "/" + the constant name in lower case, e.g.
 * CSHOP_RECOMMEND.getShopMethod() = base + "shop/cshop_recommend".
 */
public enum ServerUrlConstant {
    /**
     * Each constant's name forms its URL path, so renaming a constant changes the URL it calls.
     */
    GET_CITYS,
    JIAJU_ALL_PRODUCT,
    CSHOP_SEARCH_QUERY,
    CSHOP_RECOMMEND,
    CSHOP_USER_BIND_QUERY,
    CSHOP_USER_BIND,
    CSHOPMALL_ALL,
    DSHOPMALL_PERMLINK,
    DSHOPMALL_V1_ALL,
    PRODUCT_TYPES_QUERY2,
    ORDER_APPLY,
    ORDER_DSHOP_COMMIT,
    ORDER_PAY,
    ASSETS_COUPON_LIST,
    USER_ADDRESS_LIST,
    USER_LOGIN;

    private String getMethod(String group) {
        // The property is read on every call and must end with "/". For example,
        // USER_LOGIN.getUserMethod() gives base + "user/user_login". Locale.US keeps the
        // lower-casing the same on every device locale.
        return System.getProperty("hclz.server", "http://127.0.0.1:8090/") + group + "/"
                + name().toLowerCase(Locale.US);
    }

    public String getShopMethod() {
        return getMethod("shop");
    }

    public String getProductMethod() {
        return getMethod("product");
    }

    public String getOrderMethod() {
        return getMethod("order");
    }

    public String getAssetsMethod() {
        return getMethod("assets");
    }

    public String getUserMethod() {
        return getMethod("user");
    }
}
