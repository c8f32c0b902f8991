/*
 * Tests the kitchen search and select screens against stub kitchens. The open helper builds a
 * screen, keeps it and its kitchen list in fields and waits for an expected row count. type then
 * sets the search text and waits for the new count, because the screen searches as the text
 * changes, with no button press. The tests cover the empty-key toast, picking a result, searching
 * far from any kitchen and opening a picked kitchen. They also check how rows of each view type
 * are laid out for a logged-in user.
 */
package com.ralbelia.client.kitchen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralbelia.client.R;
import com.ralbelia.client.TestUtil;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Kitchen;
import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.base.constant.ServerUrlConstant;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class KitchenSearchActivityTest {

    private Activity activity;
    private RecyclerView list;

    /**
     * rows counts every adapter row, headers included.
     */
    private void open(Class<? extends Activity> screen, Intent intent, final int rows) {
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.rv_kitchens);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Wraps a coordinate pair in a Position extra, with the first parameter first in the array.
     */
    private static Intent at(double lng, double lat) {
        Position p = new Position();
        p.setLocation(new double[] {lng, lat});
        return new Intent().putExtra("position", p);
    }

    private void type(String text, final int rows) {
        ((EditText) activity.findViewById(R.id.et_hehuoren)).setText(text);
        TestUtil.waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    /**
     * Reads each row's view type in adapter order, so a whole layout can be compared as one array.
     */
    private int[] viewTypes() {
        int[] types = new int[list.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = list.getAdapter().getItemViewType(i);
        return types;
    }

    private void pick(int row) {
        // Waits for layout to create the holder before clicking it.
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void searchPicksKitchenAsResult300() {
        KitchenTests.reset();
        open(KitchenSearchActivity.class, at(119.162, 36.708), 2);
        EditText box = (EditText) activity.findViewById(R.id.et_hehuoren);
        // The search action with an empty box shows a toast instead of searching.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("兄弟,写几个关键词吧!", ShadowToast.getTextOfLatestToast());
        type("海鲜", 3);
        pick(0);
        // The search screen returns its pick with result code 300 and the Kitchen as a
        // serializable extra.
        assertEquals(300, shadowOf(activity).getResultCode());
        assertEquals("k2001", ((Kitchen) shadowOf(activity).getResultIntent().getSerializableExtra("kitchen")).getCid());
    }

    @Test
    public void searchWorksWhereNoKitchenIsNear() {
        KitchenTests.reset();
        // Far from any kitchen the list starts empty, yet a typed search still finds one.
        open(KitchenSearchActivity.class, at(100.0, 30.0), 0);
        type("海鲜", 1);
        TestUtil.locate(30.0, 100.0);
        // With no position extra, the select screen works from the fake location instead.
        open(KitchenSelectActivity.class, new Intent(), 0);
        type("海鲜", 1);
    }

    @Test
    public void selectOpensKitchen() {
        KitchenTests.reset();
        TestUtil.locate(36.715, 119.175);
        open(KitchenSelectActivity.class, new Intent(), 2);
        pick(0);
        Intent kitchen = shadowOf(activity).getNextStartedActivity();
        assertEquals(KitchenActivity.class.getName(), kitchen.getComponent().getClassName());
        assertEquals("k1002", kitchen.getStringExtra("cid"));
        // Selecting starts the kitchen screen and finishes the select screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recentNearbyAndSearchBlockViewTypes() {
        KitchenTests.reset();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", "{\"appid\":\"hclz\",\"version\":\"1.0\",\"phone\":\"13800000001\",\"password\":\"123456\"}");
        SanmiAsyncTask login = new SanmiAsyncTask(RuntimeEnvironment.getApplication());
        login.setIsShowDialog(false);
        // Logs in through the app's own request class with the dialog off, and stores mid and
        // sessionid from the login reply. The wait below blocks until the session id is saved.
        login.excutePosetRequest(ServerUrlConstant.USER_LOGIN.getUserMethod(), params, new SanmiAsyncTask.ResultHandler() {
            @Override
            public void callBackForServerSuccess(String result) {
                JsonObject info = JsonUtility.parse(result);
                SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "mid", info.get("mid").getAsString());
                SharedPreferencesUtil.save(RuntimeEnvironment.getApplication(), "sessionid", info.get("sessionid").getAsString());
            }
        });
        TestUtil.waitFor(() -> !SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "sessionid").isEmpty());
        open(KitchenSearchActivity.class, at(119.162, 36.708), 3);
        // A logged-in user gets three rows before any search.
        assertArrayEquals(new int[] {1001, 1002, 0}, viewTypes());
        type("厨", 6); // 潍城小厨, 寒亭私房厨房, 青岛海鲜厨房 on top
        assertArrayEquals(new int[] {1003, 0, 0, 1001, 1002, 0}, viewTypes());
        type("潍城", 4); // the old block of three leaves, one hit comes in
        assertArrayEquals(new int[] {1003, 1001, 1002, 0}, viewTypes());
        // Clearing the text drops the search rows and restores the starting three.
        type("", 3);
        assertArrayEquals(new int[] {1001, 1002, 0}, viewTypes());
    }
}
