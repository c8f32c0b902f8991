/*
 * Holds helpers shared by the catalogue and mall tests. reset restarts the stub servers and clears
 * the Cart and ProductIns singletons. openTab and openLaidian start MainActivity on a chosen tab,
 * and the byText helpers find, wait for and click views by their shown text. pids turns an
 * intent's products extra into a comma list for compact assertions.
 */
package com.ralbelia.client.laidian;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.cart.Cart;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.laidian.bean.Product;
import com.ralbelia.client.laidian.products.ProductIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Shared steps of the catalogue tests: a clean start, a tab of MainActivity, views by text. */
public final class LaidianTestSupport {

    private LaidianTestSupport() {
    }

    public static void reset() {
        TestServers.start();
        Cart.getInstance().clear(null);
        ProductIns.getInstance().clear();
    }

    public static MainActivity openTab(String fragment, String city) {
        Context app = RuntimeEnvironment.getApplication();
        // With null, any saved city is left as it is, so the tab may locate one itself.
        if (city != null) SharedPreferencesUtil.save(app, "city", city);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", fragment)).setup().get();
    }

    /** The laidian tab of 潍坊市 with its products loaded. */
    public static MainActivity openLaidian() {
        MainActivity a = openTab("LaidianFragment", "潍坊市");
        // getmProduct becomes non-null once the catalogue reply has been parsed; tests read
        // products only after that.
        TestUtil.waitFor(() -> ProductIns.getInstance().getmProduct() != null);
        return a;
    }

    public static View byText(View root, String text) {
        // Searches depth-first, parents before children; the first TextView whose whole text
        // equals the key wins, so a match in an earlier branch hides later ones.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // No match anywhere under root.
        return null;
    }

    public static View waitText(View root, String text) {
        TestUtil.waitFor(() -> byText(root, text) != null);
        // Searches again after the wait, because the wait only reports that a match exists.
        return byText(root, text);
    }

    /** Clicks the view showing the text, or the nearest ancestor that listens for clicks. */
    public static void click(View root, String text) {
        View v = waitText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The latest AlertDialog once it shows (loading dialogs are skipped). */
    public static AlertDialog waitAlert() {
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    public static String pids(Intent products) {
        StringBuilder sb = new StringBuilder();
        for (Product.Product2sEntity p : (ArrayList<Product.Product2sEntity>) products.getSerializableExtra("products")) {
            // Puts a comma before every id but the first, giving for example c1001,c1002; an empty
            // list gives an empty string.
            sb.append(sb.length() == 0 ? "" : ",").append(p.getPid());
        }
        return sb.toString();
    }
}
