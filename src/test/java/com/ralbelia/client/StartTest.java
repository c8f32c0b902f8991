/*
 * Drives the splash and guide screens in Robolectric. The splash helper starts StartActivity, lets
 * three seconds of looper time pass and returns whatever it launched. Called twice in one test, it
 * shows the stored "times" counter rising and the target changing from guide to main.
 */
package com.ralbelia.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralbelia.client.base.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Jobs 1 and 2 of issue 4: splash to guide on a first run, to main later; guide to main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splash() {
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void splashOpensGuideOnFirstRunThenMain() {
        TestServers.start();
        // On the first launch the splash opens the guide and saves times as "1"; the second launch
        // sees that value and goes to main.
        assertEquals(GuideActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("1", SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "times"));
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("2", SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "times"));
    }

    @Test
    public void guideLastPageEntersMain() {
        TestServers.start();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_vp);
        // The start button is clicked on the last page, where it is expected to open main and
        // finish the guide.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        guide.findViewById(R.id.guide_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, guide.isFinishing());
    }
}
