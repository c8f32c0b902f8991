/*
 * Callbacks from the category and product views: two onClick overloads for a second-level category
 * alone or with one of its third-level categories, and a nested interface for cart add and remove
 * animations.
 */
package com.ralbelia.client.laidian.listener;

import com.ralbelia.client.laidian.bean.Type;

/**
 * 二级分类或其三级分类被点击
 */
public interface LaidianErjiProductsSelectListener {

    void onClick(Type.Type1Entity.Type2Entity type2);

    void onClick(Type.Type1Entity.Type2Entity type2, Type.Type1Entity.Type2Entity.Type3Entity type3);

    /**
     * 产品加入/移出购物车，参数为动画的起点/终点
     */
    interface CartChangeListener {
        void onAddtoCart(int[] startLocation);

        void onDelfromCart(int[] endLocation);
    }
}
