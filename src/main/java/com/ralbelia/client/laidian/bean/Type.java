/*
 * Holds a three-level category tree plus promotions. ProductIns looks up a branch by type1 name
 * and matches type2 and type3 names against product tags. Only promotions has a setter, so it is
 * the one field filled in by hand.
 */
package com.ralbelia.client.laidian.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器 "types" 对象：一级分类(type1，如 "laidian"、"diancan")下的二级(type2)、三级(type3)分类。
 * 二、三级分类的名称同时是产品的 tag。promotions 来自同一回复的 "promotions" 数组，由调用者放入。
 */
public class Type {

    /**
     * May be null; ProductIns checks for that before iterating.
     */
    private List<Type1Entity> type1;
    private ArrayList<PromotionEntity> promotions;

    public List<Type1Entity> getType1() {
        return type1;
    }

    public ArrayList<PromotionEntity> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<PromotionEntity> promotions) {
        this.promotions = promotions;
    }

    /**
     * 轮播海报，点击后展示同时带有全部 tags 的产品
     */
    public static class PromotionEntity {
        /**
         * Image source of the banner.
         */
        private String poster;
        /**
         * A product qualifies only if its tags contain every entry here.
         */
        private List<String> tags;

        public String getPoster() {
            return poster;
        }

        public List<String> getTags() {
            return tags;
        }
    }

    public static class Type1Entity {
        /**
         * Compared with equals in ProductIns.getAllType2.
         */
        private String name;
        private List<Type2Entity> type2;

        public String getName() {
            return name;
        }

        public List<Type2Entity> getType2() {
            return type2;
        }

        /**
         * One second-level category; its name is both the tab label in LaidianErjiTypeAdapter and
         * a product tag.
         */
        public static class Type2Entity {
            private String name;
            private String icon;
            /**
             * May be null; getProductUsingKey skips a null list.
             */
            private List<Type3Entity> type3;

            public String getName() {
                return name;
            }

            public String getIcon() {
                return icon;
            }

            public List<Type3Entity> getType3() {
                return type3;
            }

            /**
             * Leaf category with only a name and icon, and no further children.
             */
            public static class Type3Entity {
                private String name;
                private String icon;

                public String getName() {
                    return name;
                }

                public String getIcon() {
                    return icon;
                }
            }
        }
    }
}
