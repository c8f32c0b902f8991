package com.ralbelia.client.base.util;

import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {
    /**
     * Mean Earth radius in kilometres.
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    /** @return true for null or blank text */
    public static boolean isNull(String str) {
        // Whitespace-only text counts as null too, e.g. "  ".
        return str == null || str.trim().length() == 0;
    }

    /**
     * Prices travel as fen (1/100 yuan): a cart line of 1200 is 12 yuan, a freight pair
     * [9900, 800] means free over 99 yuan, else 8 yuan. This formats fen as yuan with two
     * decimals, e.g. 1250 -> "12.50", 900 -> "9.00", -150 -> "-1.50".
     */
    public static String getMoney(double money) {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        return String.format(Locale.US, "%.2f", money / 100);
    }

    /**
     * Great-circle (haversine) distance between two points given as latitude/longitude in
     * degrees, in kilometres: the one caller shows it as it shows the server's metres / 1000.
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // min(1, ...) keeps asin's argument in range when rounding lifts sqrt(a) just above 1. One
        // degree of latitude gives about 111.19 km.
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
