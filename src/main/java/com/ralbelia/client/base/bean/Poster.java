/*
 * Carousel item: an image and a webview_url link.
 */
package com.ralbelia.client.base.bean;

/**
 * 首页轮播图
 */
public class Poster {
    private String img;
    private String webview_url;

    public String getImg() {
        return img;
    }

    public String getWebview_url() {
        return webview_url;
    }
}
