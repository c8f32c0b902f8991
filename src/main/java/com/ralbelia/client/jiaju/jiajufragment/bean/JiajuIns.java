/*
 * Keeps one shared in-memory catalogue of second-level types, each with its third-level sub-types,
 * and of products, and answers lookups on it. setType, setProducts and clear swap whole list
 * references, so lookups read whichever lists were set last and guard against null ones.
 * getProductUsingKey merges a type-name search, a tag search and a product-name search, then
 * removes repeats by pid.
 */
package com.ralbelia.client.jiaju.jiajufragment.bean;

import android.text.TextUtils;

import com.ralbelia.client.jiaju.jiajuactivity.bean.jiajuproduct.NetJiajuProduct;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType2;
import com.ralbelia.client.jiaju.jiajufragment.bean.jiajutype.NetJiajuType3;

import java.util.ArrayList;
import java.util.List;

public class JiajuIns {
    /**
     * Created on the first getInstance call and reused after that; the constructor is public, so
     * separate instances can also be made.
     */
    private static JiajuIns mProductIns;

    private ArrayList<NetJiajuType2> mTypes;
    private ArrayList<NetJiajuProduct> mProducts;

    public JiajuIns() {
        mTypes = new ArrayList<NetJiajuType2>();
        mProducts = new ArrayList<NetJiajuProduct>();
    }

    public static JiajuIns getInstance() {
        if (mProductIns == null) {
            mProductIns = new JiajuIns();
        }
        return mProductIns;
    }

    /**
     * Keeps the caller's list itself, so later edits the caller makes to that list show up in
     * lookups.
     */
    public void setProducts(ArrayList<NetJiajuProduct> pros) {
        mProducts = pros;
    }

    public void setType(ArrayList<NetJiajuType2> types) {
        mTypes = types;
    }

    /**
     * Swaps in new empty lists instead of emptying the old ones, so lists handed out earlier keep
     * their contents.
     */
    public void clear() {
        mTypes = new ArrayList<NetJiajuType2>();
        mProducts = new ArrayList<NetJiajuProduct>();
    }

    public ArrayList<NetJiajuType2> getAllType2() {
        return mTypes;
    }

    public ArrayList<NetJiajuProduct> getAllProduct() {
        return mProducts;
    }

    /**
     * Returns the sub-type list of the first second-level type whose name equals the argument
     * exactly; a null name, unset types or no match give a new empty list.
     */
    public ArrayList<NetJiajuType3> getType3(String parent2Name) {
        if (parent2Name == null) return new ArrayList<NetJiajuType3>();
        if (mTypes == null) return new ArrayList<NetJiajuType3>();
        for (NetJiajuType2 temp : mTypes) {
            if (parent2Name.equals(temp.getName())) {
                return temp.getSubType();
            }
        }
        return new ArrayList<NetJiajuType3>();
    }

    /**
     * A product matches only when its tags contain every given tag. For tags sofa and wood, a
     * product whose tags include sofa, wood and red is kept, and one with only sofa is dropped. A
     * null or empty tag list yields no products, not all of them.
     */
    public ArrayList<NetJiajuProduct> getProductUsingTags(ArrayList<String> tags) {
        ArrayList<NetJiajuProduct> returnProducts = new ArrayList<NetJiajuProduct>();
        if (mProducts == null || mProducts.size() == 0 || tags == null || tags.size() <= 0) {
            return new ArrayList<NetJiajuProduct>();
        }

        for (NetJiajuProduct temp : mProducts) {
            boolean isPipei = true;
            if (tags != null) {
                for (String tmpTag : tags) {
                    if (!temp.getTags().contains(tmpTag)) {
                        isPipei = false;
                        break;
                    }
                }
            } else {
                isPipei = false;
            }
            if (isPipei) {
                returnProducts.add(temp);
            }
        }
        return returnProducts;
    }

    public ArrayList<NetJiajuProduct> getProductUsingTags(String parent3Name) {
        ArrayList<NetJiajuProduct> returnProducts = new ArrayList<NetJiajuProduct>();
        if (mProducts == null || mProducts.size() == 0 || TextUtils.isEmpty(parent3Name)) {
            return new ArrayList<NetJiajuProduct>();
        }

        for (NetJiajuProduct temp : mProducts) {
            if (temp.getTags().contains(parent3Name)) {
                returnProducts.add(temp);
            }
        }
        return returnProducts;
    }

    /**
     * For key bed, a sub-type named bed frame becomes a tag and pulls in products tagged bed
     * frame; products whose tags contain bed follow, then products whose name contains bed. A
     * product reached by several passes keeps only its first position, compared by pid.
     */
    public List<NetJiajuProduct> getProductUsingKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return new ArrayList<NetJiajuProduct>();
        }
        List<NetJiajuProduct> tmpProducts = new ArrayList<NetJiajuProduct>();
        List<String> tags = getTagsUsingKeyFromTags(key);
        for (String tag : tags) {
            ArrayList<String> singleTag = new ArrayList<String>();
            singleTag.add(tag);
            tmpProducts.addAll(getProductUsingTags(singleTag));
        }

        tmpProducts.addAll(getProductUsingTagFromProducts(key));

        tmpProducts.addAll(getProductsUsingKeyFromProducts(key));

        List<NetJiajuProduct> finalProducts = new ArrayList<NetJiajuProduct>();

        for (NetJiajuProduct candidate : tmpProducts) {
            boolean isContains = false;
            for (NetJiajuProduct kept : finalProducts) {
                if (candidate.getPid().equals(kept.getPid())) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains)
                finalProducts.add(candidate);

        }
        return finalProducts;
    }

    /**
     * Collects the names of second- and third-level types that contain the key as a substring;
     * repeated names are possible, and the products they bring in are deduplicated by pid
     * afterwards.
     */
    private List<String> getTagsUsingKeyFromTags(String key) {
        List<String> resultTags = new ArrayList<String>();
        if (TextUtils.isEmpty(key) || mTypes == null) return new ArrayList<String>();
        for (NetJiajuType2 type2 : mTypes) {
            if (type2.getName().contains(key)) {
                resultTags.add(type2.getName());
            }
            if (type2.getSubType() != null) {
                for (NetJiajuType3 type3 : type2.getSubType()) {
                    if (type3.getName().contains(key)) {
                        resultTags.add(type3.getName());
                    }
                }
            } else {
                break;
            }
        }
        return resultTags;
    }

    /**
     * Tests the key against each product's tags rather than its name; a null key or unset products
     * give an empty list.
     */
    public List<NetJiajuProduct> getProductUsingTagFromProducts(String key) {
        List<NetJiajuProduct> returnProducts = new ArrayList<NetJiajuProduct>();
        if (mProducts == null || key == null) return new ArrayList<NetJiajuProduct>();
        for (NetJiajuProduct temp : mProducts) {
            if (temp.getTags().contains(key)) {
                returnProducts.add(temp);
            }
        }
        return returnProducts;
    }

    private List<NetJiajuProduct> getProductsUsingKeyFromProducts(String key) {
        List<NetJiajuProduct> returnProducts = new ArrayList<NetJiajuProduct>();
        if (TextUtils.isEmpty(key)) return new ArrayList<NetJiajuProduct>();
        if (mProducts == null) return new ArrayList<NetJiajuProduct>();
        for (NetJiajuProduct tmpPro : mProducts) {
            if (tmpPro.getName().contains(key)) {
                returnProducts.add(tmpPro);
            }
        }
        return returnProducts;
    }

}
