/*
 * Shows a product page from its launching intent. The "product_name" extra becomes the title. Each
 * entry of "product_pics" becomes a full-width image, stacked in order. Views are bound in
 * initView and filled in initData.
 */
package com.ralbelia.client.laidian;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbelia.client.R;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.ImageUtility;

import java.util.ArrayList;

/**
 * 产品详情：标题为 "product_name"，依次显示 "product_pics" 中的图片
 */
public class ProductDetailActivity extends BaseActivity {
    private LinearLayout llPics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.laidian_activity_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        llPics = (LinearLayout) findViewById(R.id.laidian_ll_pics);
    }

    @Override
    protected void initInstance() {
    }

    @Override
    protected void initData() {
        String name = getIntent().getStringExtra("product_name");
        // A missing name gives an empty title rather than null.
        setCommonTitle(name == null ? "" : name);
        ArrayList<String> pics = getIntent().getStringArrayListExtra("product_pics");
        // Without the pictures extra only the title is shown.
        if (pics == null) return;
        for (String pic : pics) {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // With a wrap_content height, adjustViewBounds lets each image keep its aspect ratio
            // across the full width.
            iv.setAdjustViewBounds(true);
            // The launcher icon is set first as a placeholder for showImage.
            iv.setImageResource(R.drawable.ic_launcher);
            ImageUtility.getInstance(mContext).showImage(pic, iv);
            llPics.addView(iv);
        }
    }

    @Override
    protected void initListener() {
    }
}
