package com.ralbelia.client.kitchen;

import com.ralbelia.client.TestServers;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.view.WaitingDialogControll;

import java.lang.reflect.Field;

/** Starts the stub servers and drops the app's static state left by an earlier test in this JVM. */
final class KitchenTests {

    private KitchenTests() {
    }

    /**
     * Call this before any activity is built; the cart and dialog are static and shared by every
     * test in the JVM.
     */
    static void reset() {
        TestServers.start();
        HclzApplication.getCart().clear();
        try {
            // sDialog is static, so it is nulled to keep a dialog from an earlier test's activity
            // out of this test.
            Field dialog = WaitingDialogControll.class.getDeclaredField("sDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test rather than leaving the dialog in place.
            throw new AssertionError(e);
        }
    }
}
