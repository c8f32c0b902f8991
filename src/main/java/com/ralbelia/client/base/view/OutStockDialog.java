/*
 * Builds a plain message listing each product that has run short, with how many are left, and
 * shows it in an OK-only dialog. When type is 1, each key is treated as a pid and mapped to a
 * product name by searching the carts in turn. Any other type prints the keys as given.
 */
package com.ralbelia.client.base.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Product;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.cart.CartItem;
import com.ralbelia.client.jiaju.jiajucart.CartJiaju;

import java.util.Map;

/**
 * 缺货提醒: 逐行列出缺货商品 (pid -> 可购数量)
 */
public class OutStockDialog {
    /**
     * Created lazily on the first getInstence call and reused after that.
     */
    private static OutStockDialog instance;

    private OutStockDialog() {
    }

    public static OutStockDialog getInstence() {
        if (instance == null) {
            instance = new OutStockDialog();
        }
        return instance;
    }

    /**
     * @param type 1: 商品名称从购物车中查找 (来电、家居、厨房/商城), 找不到时显示 pid
     */
    public void showDialog(Context context, String title, Map<String, Integer> lackMap, int type) {
        StringBuilder sb = new StringBuilder();
        // Lines follow the map's own iteration order. An empty map gives a dialog with an empty
        // message.
        for (Map.Entry<String, Integer> entry : lackMap.entrySet()) {
            String name = entry.getKey();
            if (type == 1) {
                name = nameOf(entry.getKey());
            }
            // A newline goes before every entry except the first, so there is no trailing blank
            // line.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            // For example, an entry with value 3 and name "Chair" becomes the line "Chair 仅剩3件".
            sb.append(name).append(" 仅剩").append(entry.getValue()).append("件");
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(sb.toString())
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Looks in Cart.getInstance(), then CartJiaju, then the product list of
     * HclzApplication.getCart(), and returns the first match. If none of them holds the pid, the
     * pid itself is returned.
     */
    private static String nameOf(String pid) {
        for (Cart cart : new Cart[]{Cart.getInstance(), CartJiaju.getInstance()}) {
            CartItem item = cart.get(pid);
            if (item != null) {
                return item.name;
            }
        }
        for (Product product : HclzApplication.getCart().getList()) {
            if (pid.equals(product.getPid())) {
                return product.getName();
            }
        }
        return pid;
    }
}
