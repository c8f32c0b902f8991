/*
 * Chains up to five activities. Each one is built and set up from the Intent the previous screen
 * started, and the main looper is run for four seconds of wall time. show then dumps the screen
 * before the next started Intent is taken. show draws the decor view into a bitmap, and collect
 * walks the view tree depth first for visible text.
 */
package com.ralbelia.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The Run command's host: starts the replacement servers and the app from its launcher activity
 * (or the activity named by -Drun.activity) inside Robolectric, follows each screen it opens,
 * prints its visible text and saves a PNG of it under target/screens. Not a test: it is run only
 * by name (mvn test -Dtest=RunApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        TestServers.start();
        TestUtil.locate(36.71, 119.16);
        // Defaults to StartActivity when run.activity is not set.
        Class<?> first = Class.forName(System.getProperty("run.activity", StartActivity.class.getName()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), first);
        // Stops after five screens, or as soon as a screen starts no further activity.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // The location is given again after setup, so location listeners the new activity
            // registered receive it.
            TestUtil.locate(36.71, 119.16);
            long end = System.currentTimeMillis() + 4000;
            // Each pass advances the looper clock by 200 ms but sleeps only 50 ms, so the app's
            // delayed work runs ahead of real time while background requests get time to finish.
            while (System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                Thread.sleep(50);
            }
            show(screen, activity);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== screen " + screen + ": " + activity.getClass().getName() + "\n" + text);
        // An unmeasured root falls back to 480 by 800 pixels.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by screen number and simple class name, for example 1-StartActivity.png.
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or off-screen view prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty text views add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
