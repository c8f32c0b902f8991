package com.ralbelia.client.base.config;

/**
 * Flags shared by the screens of the app: which mall is shown, and which tabs must reload the
 * next time they are shown.
 */
public class SanmiConfig {
    /** true while the overseas ("haiwai") side is chosen; KitchenActivity then opens on delivery. */
    public static boolean isHaiwai = false;
    /** true until the first load of the app is over; the loading dialog plays its animation. */
    public static boolean isFirstLoad = true;
    /** true while a pull-to-refresh request is running. */
    public static boolean isPulling = false;
    /**
     * Each NeedRefresh flag is static and shared by the whole process. Any screen may set it, and
     * it stays set until it is cleared.
     */
    public static boolean isPaihangNeedRefresh = false;
    public static boolean isMallNeedRefresh = false;
    public static boolean isHaiwaiNeedRefresh = false;
    public static boolean isJiajuNeedRedresh = false;
}
