/*
 * Home screen that keeps one fragment per bottom tab and switches between them by show and hide,
 * never removing them, so each tab keeps its state once created. Checking a radio button drives
 * showTab through the RadioGroup listener. selectTab and toggleFragment only check buttons and
 * leave the switching to that listener. The tab index in mCurrent is shared with fragments through
 * getCurrentVisibleFragment, and Position values from later intents go to the registered
 * listeners.
 */
package com.ralbelia.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralbelia.client.base.bean.Position;
import com.ralbelia.client.diancan.DiancanFragment;
import com.ralbelia.client.jiaju.jiajufragment.JiajuFragment;
import com.ralbelia.client.kitchen.KitchenFragment;
import com.ralbelia.client.kitchen.KitchenSearchFragment;
import com.ralbelia.client.laidian.LaidianMainFragment;
import com.ralbelia.client.mall.MallFragment;
import com.ralbelia.client.paihang.PaihangFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：首页，底部单选按钮切换各个 tab 的 fragment（show/hide，隐藏的 fragment 收到 onHiddenChanged）
 */
public class MainActivity extends FragmentActivity {
    /** tab 顺序：fragment 类、"fragment" 参数里的名字、getCurrentVisibleFragment 返回的序号 */
    private static final Class<?>[] FRAGMENTS = {KitchenFragment.class, KitchenSearchFragment.class,
            DiancanFragment.class, LaidianMainFragment.class, MallFragment.class, JiajuFragment.class,
            PaihangFragment.class};
    /**
     * mTabs is indexed by the same tab number as these arrays, so a new tab needs an entry at the
     * same place in all four. Each name is also the fragment's tag in the FragmentManager, which
     * is how showTab finds an existing tab fragment.
     */
    private static final String[] NAMES = {"KitchenFragment", "KitchenSearchFragment", "DiancanFragment",
            "LaidianFragment", "MallFragment", "JiajuFragment", "PaihangFragment"};
    // JiajuFragment tests 0, DiancanFragment 1, LaidianMainFragment 2; PaihangFragment also tests 0
    // for itself being shown.
    private static final int[] VISIBLE_INDEX = {3, 4, 1, 2, 5, 0, 0};

    public RadioButton rdoMall;
    public RadioButton rdoHaiwai;
    private RadioButton[] mTabs;
    /**
     * -1 means no tab has been shown yet; getCurrentVisibleFragment then returns -1 instead of
     * indexing the array.
     */
    private int mCurrent = -1;
    private final List<OnIntentChangedListener> mOnIntentChangedListeners = new ArrayList<>();

    public static void startMe(Context from) {
        from.startActivity(new Intent(from, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both fields are public, and they sit at tab positions 2 and 3 of mTabs.
        rdoMall = (RadioButton) findViewById(R.id.main_rdo_diancan);
        rdoHaiwai = (RadioButton) findViewById(R.id.main_rdo_laidian);
        mTabs = new RadioButton[]{(RadioButton) findViewById(R.id.main_rdo_kitchen),
                (RadioButton) findViewById(R.id.main_rdo_nearby), rdoMall, rdoHaiwai,
                (RadioButton) findViewById(R.id.main_rdo_mall), (RadioButton) findViewById(R.id.main_rdo_jiaju),
                (RadioButton) findViewById(R.id.main_rdo_paihang)};
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Matching by view id maps the checked button back to its tab index.
                for (int i = 0; i < mTabs.length; i++) {
                    if (mTabs[i].getId() == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // The listener is set before this line, so checking a button here already shows its
        // fragment. With no "fragment" extra, or an unknown one, the first tab is checked instead.
        if (!selectTab(getIntent().getStringExtra("fragment"))) {
            mTabs[0].setChecked(true);
        }
    }

    /**
     * Started again with CLEAR_TOP (launchMode singleTask): the "fragment" extra picks the tab, the
     * "Position" extra goes to every registered listener.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the launch intent, so later getIntent calls see this one.
        setIntent(intent);
        selectTab(intent.getStringExtra("fragment"));
        // When the Position extra is missing, no listener is called; when present, it goes to
        // every listener in registration order.
        Position position = (Position) intent.getSerializableExtra("Position");
        if (position != null) {
            for (OnIntentChangedListener listener : mOnIntentChangedListeners) {
                listener.onChanged(position);
            }
        }
    }

    /** A name with no tab (e.g. "OrderFragment") keeps the current tab. */
    private boolean selectTab(String name) {
        // NAMES[i].equals(name) is false for a null name, so a missing extra returns false without
        // touching the tabs.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                mTabs[i].setChecked(true);
                return true;
            }
        }
        return false;
    }

    private void showTab(int index) {
        // Checking the current tab again does nothing, so no empty transaction is committed.
        if (index == mCurrent) return;
        // Set first, so fragments asking getCurrentVisibleFragment in onHiddenChanged see the new tab.
        mCurrent = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Example: going from tab 0 to tab 5 the first time hides KitchenFragment and adds a new
        // JiajuFragment under the tag "JiajuFragment". Going back to tab 0 shows the kept
        // KitchenFragment and hides JiajuFragment.
        for (int i = 0; i < NAMES.length; i++) {
            Fragment f = fm.findFragmentByTag(NAMES[i]);
            if (i == index) {
                if (f == null) {
                    ft.add(R.id.main_content, Fragment.instantiate(this, FRAGMENTS[i].getName()), NAMES[i]);
                } else {
                    ft.show(f);
                }
            } else if (f != null && !f.isHidden()) {
                ft.hide(f);
            }
        }
        // commitNow applies the transaction synchronously, so the fragments are added, shown and
        // hidden before showTab returns.
        ft.commitNow();
    }

    public int getCurrentVisibleFragment() {
        // Example: with tab 2 (DiancanFragment) current, this returns VISIBLE_INDEX[2] = 1.
        return mCurrent < 0 ? -1 : VISIBLE_INDEX[mCurrent];
    }

    public void toggleFragment(Class<?> fragmentClass) {
        for (int i = 0; i < FRAGMENTS.length; i++) {
            // Class objects are compared by identity; a class not in FRAGMENTS changes nothing.
            if (FRAGMENTS[i] == fragmentClass) {
                mTabs[i].setChecked(true);
            }
        }
    }

    /**
     * Listeners are only ever added, never removed, and a listener registered twice is called
     * twice.
     */
    public void setOnIntentChangedListener(OnIntentChangedListener listener) {
        mOnIntentChangedListeners.add(listener);
    }

    public interface OnIntentChangedListener {
        void onChanged(Position position);
    }
}
