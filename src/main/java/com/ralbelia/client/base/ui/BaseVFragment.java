package com.ralbelia.client.base.ui;

/**
 * A fragment shown as a page of a ViewPager (the tabs of KitchenActivity).
 */
public abstract class BaseVFragment extends BaseFragment {

    /** Reloads this page's data, when its view exists, before the pager switches to it. */
    public void setNowPage() {
        // Without a view the reload is skipped; onActivityCreated loads the page later.
        if (getView() != null) {
            initData();
        }
    }
}
