/*
 * Holds the mall's two-level category tree; each second-level category carries its own products
 * and reports how many list rows it takes up.
 */
package com.ralbelia.client.mall.bean;

import com.ralbelia.client.base.bean.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城分类: type1 一级分类, 每个一级分类下有 type2 二级分类
 */
public class MallType {
    /**
     * May be null when the data has no type1 entry.
     */
    private List<Type1Entity> type1;

    public List<Type1Entity> getType1() {
        return type1;
    }

    public static class Type1Entity {
        private String name;
        private List<Type2Entity> type2;

        public String getName() {
            return name;
        }

        public List<Type2Entity> getType2() {
            return type2;
        }

        /**
         * 二级分类, 带本分类的商品; base.bean.Type 继承它
         */
        public static class Type2Entity {
            private String name;
            /**
             * The only field with a setter, so products can be attached to a category after the
             * tree is built.
             */
            private ArrayList<Product> products;

            public String getName() {
                return name;
            }

            public ArrayList<Product> getProducts() {
                return products;
            }

            public void setProducts(ArrayList<Product> products) {
                this.products = products;
            }

            /**
             * 商品列表中本分类占的行数: 标题一行加每个商品一行, 没有商品时标题加一行空提示
             */
            public int getItemCount() {
                // Example: three products give 1 + 3 = 4 rows, while null or empty products give 1
                // + 1 = 2, the title plus the empty-notice row.
                return 1 + (products == null || products.isEmpty() ? 1 : products.size());
            }
        }
    }
}
