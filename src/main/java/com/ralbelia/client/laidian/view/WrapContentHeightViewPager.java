/*
 * Adds nothing to its superclass; both constructors pass their arguments straight to super.
 */
package com.ralbelia.client.laidian.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与 base.view.WrapContentHeightViewPager 相同
 */
public class WrapContentHeightViewPager extends com.ralbelia.client.base.view.WrapContentHeightViewPager {

    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    /**
     * The AttributeSet constructor is the one used when the view is inflated from XML.
     */
    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
