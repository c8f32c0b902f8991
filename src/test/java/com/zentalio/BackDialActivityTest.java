/*
 * Presses BackDialActivity's keypad by resource name and checks the number it builds, the
 * CallActivity intent the call key sends and the back button. The first test sets ZentaLioInfo's
 * static uid and pwd before building the screen, and the call intent must carry those values.
 */
package com.zentalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zentalio.utils.MResource;
import com.zentalio.utils.ZentaLioInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackDialActivityTest {

    private Activity activity;

    /**
     * Clicks the view whose id resource has this name, looked up at run time through MResource.
     */
    private void tap(String name) {
        activity.findViewById(MResource.getIdByName(activity, "id", name)).performClick();
    }

    private String number() {
        return ((TextView) activity.findViewById(MResource.getIdByName(activity, "id", "tv_number"))).getText().toString();
    }

    @Test
    public void keysBuildNumberAndCallOpensCallActivity() {
        ZentaLioInfo.uid = "20001";
        ZentaLioInfo.pwd = "abc123";
        activity = Robolectric.buildActivity(BackDialActivity.class).setup().get();
        for (String d : new String[] {"1", "3", "9", "0"}) {
            tap("cpt_number_ib" + d);
        }
        // Delete removes only the last digit, so 1390 becomes 139.
        tap("cpt_number_ibDel");
        assertEquals("139", number());

        tap("cpt_number_ibCall");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("139", i.getStringExtra("to"));
        assertEquals(System.getProperty("hclz.callserver") + "call", i.getStringExtra("url")); // the setting
        assertEquals("20001", i.getStringExtra("uid"));
        assertEquals("abc123", i.getStringExtra("pwd"));

        tap("left_btn");
        assertTrue(activity.isFinishing());
    }

    /**
     * Delete on an empty number leaves it empty and does not block later keys: 5, delete and
     * delete give an empty number, then 7 gives 7.
     */
    @Test
    public void deleteOnEmptyNumberDoesNothing() {
        activity = Robolectric.buildActivity(BackDialActivity.class).setup().get();
        tap("cpt_number_ib5");
        tap("cpt_number_ibDel");
        tap("cpt_number_ibDel");
        assertEquals("", number());
        tap("cpt_number_ib7");
        assertEquals("7", number());
    }
}
