/*
 * Coupon record with getters only. Two coupon objects count as the same coupon when their couponid
 * matches, so a reloaded list can be checked against coupons already chosen.
 */
package com.ralbelia.client.base.bean;

/**
 * 优惠券. coupon_type 1: 抵用金额 coupon_value; 2: 满 coupon_minpay 按 coupon_rate% 折扣, 最多 coupon_maxcutpay;
 * 3: 满 coupon_minpay 减 coupon_cutpay. 金额单位: 分
 */
public class Coupon {
    private String couponid;
    private int coupon_type;
    private int coupon_value;
    private int coupon_minpay;
    private int coupon_rate;
    private int coupon_maxcutpay;
    private int coupon_cutpay;

    public String getCouponid() {
        return couponid;
    }

    public int getCoupon_type() {
        return coupon_type;
    }

    public int getCoupon_value() {
        return coupon_value;
    }

    public int getCoupon_minpay() {
        return coupon_minpay;
    }

    public int getCoupon_rate() {
        return coupon_rate;
    }

    public int getCoupon_maxcutpay() {
        return coupon_maxcutpay;
    }

    public int getCoupon_cutpay() {
        return coupon_cutpay;
    }

    /** 重新获取的券列表是新对象, 已用券按 couponid 判断 */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coupon)) return false;
        // A coupon with a null couponid equals only itself, so two coupons without an id are never
        // treated as the same one.
        return couponid != null && couponid.equals(((Coupon) o).couponid);
    }

    @Override
    public int hashCode() {
        // Hashes by couponid alone, matching equals; coupons without an id all hash to 0.
        return couponid != null ? couponid.hashCode() : 0;
    }
}
