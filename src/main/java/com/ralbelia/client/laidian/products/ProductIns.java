/*
 * Keeps one process-wide instance holding the category tree (Type) and the product list (Product),
 * which setType and setProducts set and clear drops. Queries read only these two fields.
 * getAllType2 finds a category branch, getProductUsingTags filters products by an all-tags match,
 * and getProductUsingKey builds a keyword search on top of it. Missing data gives an empty list in
 * every query except getPromotions, which returns null.
 */
package com.ralbelia.client.laidian.products;

import android.text.TextUtils;

import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.bean.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内保存当前城市的分类树和产品，供来电、点餐、搜索和产品列表共用。
 */
public class ProductIns {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ProductIns mProductIns;

    /**
     * Null before setType and after clear; every reader checks for this.
     */
    private Type mType;
    private Product mProduct;

    public static ProductIns getInstance() {
        if (mProductIns == null) {
            mProductIns = new ProductIns();
        }
        return mProductIns;
    }

    public void setType(Type type) {
        mType = type;
    }

    public void setProducts(Product product) {
        mProduct = product;
    }

    public Product getmProduct() {
        return mProduct;
    }

    /**
     * 清空后 getmProduct() 为 null，产品列表界面恢复时随之关闭
     */
    public void clear() {
        mType = null;
        mProduct = null;
    }

    /**
     * 名称为 type1Name 的一级分类下的全部二级分类；没有时为空表
     */
    public List<Type.Type1Entity.Type2Entity> getAllType2(String type1Name) {
        if (mType != null && mType.getType1() != null) {
            for (Type.Type1Entity type1 : mType.getType1()) {
                if (type1.getName() != null && type1.getName().equals(type1Name) && type1.getType2() != null) {
                    // Returns the stored list itself for the first type1 whose name equals
                    // type1Name.
                    return type1.getType2();
                }
            }
        }
        // A fresh empty list when nothing matches or the tree is absent.
        return new ArrayList<Type.Type1Entity.Type2Entity>();
    }

    public List<Type.PromotionEntity> getPromotions() {
        return mType == null ? null : mType.getPromotions();
    }

    private List<Product.Product2sEntity> getAllProducts() {
        // Missing product data reads as an empty list, so the loops that call this need no null
        // check on the list.
        if (mProduct == null || mProduct.getProduct2s() == null) {
            return new ArrayList<Product.Product2sEntity>();
        }
        return mProduct.getProduct2s();
    }

    /**
     * 带有全部 tags 的产品；tags 为空时结果为空
     */
    public List<Product.Product2sEntity> getProductUsingTags(ArrayList<String> tags) {
        ArrayList<Product.Product2sEntity> result = new ArrayList<Product.Product2sEntity>();
        // A null or empty tag list yields an empty result instead of matching every product.
        if (tags == null || tags.isEmpty()) {
            return result;
        }
        for (Product.Product2sEntity product : getAllProducts()) {
            // containsAll requires every requested tag: a product tagged [A, B, C] matches [A, C]
            // but not [A, D].
            if (product.getTags() != null && product.getTags().containsAll(tags)) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * 依次合并：名称含 key 的二、三级分类下的产品，tag 等于 key 的产品，名称含 key 的产品；按 pid 去重
     */
    public List<Product.Product2sEntity> getProductUsingKey(String key) {
        ArrayList<Product.Product2sEntity> result = new ArrayList<Product.Product2sEntity>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        // Collects the full names of categories whose names contain key as a substring, so key
        // "tea" picks up a type2 named "milk tea".
        ArrayList<String> tags = new ArrayList<String>();
        if (mType != null && mType.getType1() != null) {
            for (Type.Type1Entity type1 : mType.getType1()) {
                if (type1.getType2() == null) continue;
                for (Type.Type1Entity.Type2Entity type2 : type1.getType2()) {
                    if (type2.getName() != null && type2.getName().contains(key)) {
                        tags.add(type2.getName());
                    }
                    if (type2.getType3() == null) continue;
                    for (Type.Type1Entity.Type2Entity.Type3Entity type3 : type2.getType3()) {
                        if (type3.getName() != null && type3.getName().contains(key)) {
                            tags.add(type3.getName());
                        }
                    }
                }
            }
        }
        // The key itself is also tried as an exact tag, after all category names.
        tags.add(key);
        List<Product.Product2sEntity> found = new ArrayList<Product.Product2sEntity>();
        // Each tag is searched on its own, so a product can appear several times in found.
        for (String tag : tags) {
            ArrayList<String> one = new ArrayList<String>();
            one.add(tag);
            found.addAll(getProductUsingTags(one));
        }
        // Name matches come last and again use substring containment.
        for (Product.Product2sEntity product : getAllProducts()) {
            if (product.getName() != null && product.getName().contains(key)) {
                found.add(product);
            }
        }
        // Keeps the first occurrence of each pid in found's order; for key "tea" with a type2
        // "milk tea", products tagged "milk tea" come first, then those tagged "tea", then those
        // whose names contain "tea".
        for (Product.Product2sEntity product : found) {
            boolean contained = false;
            for (Product.Product2sEntity added : result) {
                if (added.getPid().equals(product.getPid())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                result.add(product);
            }
        }
        return result;
    }
}
