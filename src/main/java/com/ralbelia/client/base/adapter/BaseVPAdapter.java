/*
 * Pager adapter that serves fragments straight from a list the caller builds, one page per
 * element.
 */
package com.ralbelia.client.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralbelia.client.base.ui.BaseVFragment;

import java.util.ArrayList;

/**
 * ViewPager adapter over a fixed list of fragments, one page each.
 */
public class BaseVPAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseVFragment> fragments;

    public BaseVPAdapter(FragmentManager fm, ArrayList<BaseVFragment> fragments) {
        super(fm);
        // The caller's list is kept by reference, not copied, and getCount reads its current size.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the already-made fragment at that index rather than creating one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
