package com.ralbelia.client.kitchen.permlink;

/**
 * 首页快捷入口: tid 打开商城, webview_url 打开网页, hint 为文字
 */
public class PermlinkItem {
    /**
     * When false, PermAdapter greys the entry's text; the entry still shows.
     */
    public boolean enabled;
    public String tid;
    public String webview_url;
    public String hint;
    public String icon;
}
