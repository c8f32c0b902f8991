/*
 * Fixes a LinearLayoutManager to horizontal orientation, with items laid out from the start edge,
 * for the category strips.
 */
package com.ralbelia.client.laidian.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 横向排列的分类条
 */
public class HorizontalLayoutManager extends LinearLayoutManager {

    public HorizontalLayoutManager(Context context) {
        super(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
