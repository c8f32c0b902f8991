/*
 * Checks the ranking web page both as a MainActivity tab and in PaihangActivity. The tests cover
 * the URL loaded, the loading dialog that closes when the page finishes and the reload a pull
 * triggers. finishPage fires the WebView client's page-finished callback by hand, and refresh
 * calls the swipe listener directly. Both are needed because Robolectric's WebView only records
 * loads and no gesture is made.
 */
package com.ralbelia.client.paihang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.ralbelia.client.MainActivity;
import com.ralbelia.client.R;
import com.ralbelia.client.TestServers;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.me.PaihangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 8 job 5: the ranking page in the main screen's tab and in its own screen. */
@RunWith(RobolectricTestRunner.class)
public class PaihangTest {

    /**
     * Calls onPageFinished with the last loaded URL, then advances the main looper by four
     * seconds, so delayed work after the page finishes has run before the asserts.
     */
    private static void finishPage(WebView wv) {
        shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh on it, as a
     * completed pull would.
     */
    private static void refresh(SwipeRefreshLayout swipe) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    @Test
    public void tabLoadsPageClosesDialogAndAsksForCity() {
        TestServers.start();
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fragment", "PaihangFragment")).setup().get();
        WebView wv = main.findViewById(R.id.wv_paihang);
        assertEquals(System.getProperty("hclz.server") + "web/paihang", shadowOf(wv).getLastLoadedUrl());
        // The loading dialog is captured before finishPage because the city dialog later becomes
        // the latest dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        finishPage(wv);
        assertFalse(loading.isShowing());
        // no stored city: the city list is asked for; the default is stored meanwhile
        TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        assertEquals("潍坊市", SharedPreferencesUtil.get(app, "city"));
        refresh((SwipeRefreshLayout) main.findViewById(R.id.swipe));
        assertEquals(1, shadowOf(wv).getReloadInvocations());
    }

    @Test
    public void activityLoadsPageAndReloadsOnPull() {
        PaihangActivity a = Robolectric.buildActivity(PaihangActivity.class).setup().get();
        WebView wv = a.findViewById(R.id.paihang_wv);
        assertEquals(System.getProperty("hclz.server") + "web/paihang", shadowOf(wv).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        SwipeRefreshLayout swipe = a.findViewById(R.id.paihang_swipefresh);
        // Refreshing is switched on by hand so the test can see the page finishing turn it off.
        swipe.setRefreshing(true);
        finishPage(wv);
        assertFalse(loading.isShowing());
        assertFalse(swipe.isRefreshing());
        refresh(swipe);
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        // A pull shows the loading dialog again along with the reload.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
