/*
 * Builds the page views of an image carousel.
 */
package com.ralbelia.client.base.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 轮播图的图片
 */
public class DisplayImageUtil {
    /** @return an ImageView filling its parent, for a carousel page */
    public static ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the picture to the view's full size and does not keep its aspect ratio,
        // so no gap is left around it.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
