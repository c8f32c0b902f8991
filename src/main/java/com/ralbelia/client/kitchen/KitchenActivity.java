/*
 * Hosts a two-page ViewPager for one kitchen, with an in-kitchen product page and a go-home page
 * that both receive the same cid argument. initInstance builds the fragments and the pager
 * adapter. It opens the go-home tab when SanmiConfig.isHaiwai is set and the in-kitchen tab
 * otherwise. initData then reads the title and cid from the launch intent and hands cid to both
 * fragments. initInstance needs vpKitchenType from initView, and initData needs the fragments from
 * initInstance, so these hooks must run in that order.
 */
package com.ralbelia.client.kitchen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ralbelia.client.R;
import com.ralbelia.client.base.adapter.BaseVPAdapter;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.bean.Type;
import com.ralbelia.client.base.config.SanmiConfig;
import com.ralbelia.client.base.ui.BaseFragmentActivity;
import com.ralbelia.client.base.ui.BaseVFragment;

import java.util.ArrayList;

public class KitchenActivity extends BaseFragmentActivity {
    /**
     * Page indexes that match the order in which initInstance adds the fragments.
     */
    public static final int TAB_IN_KITCHEN = 0;
    public static final int TAB_GO_HOME = 1;
    private ViewPager vpKitchenType;
    private String mTitle;
    private String mCid;
    private ArrayList<Type> mTypeList;
    private InKitchenFragment inKitchenFragment;
    private GoHomeFragment goHomeFragment;
    private ArrayList<BaseVFragment> fragments;
    private BaseFragmentActivity activity;
    private BaseVPAdapter pagerAdapter;


    /**
     * 启动函数
     */

    public static void startMe(Context from) {
        Intent intent = new Intent(
                from,
                KitchenActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists for anything that call
        // triggers.
        setContentView(R.layout.activity_kitchen);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    // 初始化view
    @Override
    protected void initView() {
        vpKitchenType = (ViewPager) findViewById(R.id.vp_kitchen_type);
    }

    // 初始化实例
    @Override
    protected void initInstance() {
        activity = this;
        fragments = new ArrayList<>();
        inKitchenFragment = new InKitchenFragment();
        goHomeFragment = new GoHomeFragment();
        fragments.add(inKitchenFragment);
        fragments.add(goHomeFragment);
        pagerAdapter = new BaseVPAdapter(
                getSupportFragmentManager(), fragments);
        // A limit equal to the page count, 2, keeps both fragments alive when switching tabs.
        vpKitchenType.setOffscreenPageLimit(fragments.size());
        vpKitchenType.setAdapter(pagerAdapter);
        if (SanmiConfig.isHaiwai) {
            checkGoHome(false);
        } else {
            checkInKitchen(false);
        }
    }

    @Override
    protected void initData() {
        configMap = HclzApplication.getData();
        Intent intent = getIntent();
        // The launch intent carries "title" and "cid" extras; a bare startMe intent has none, and
        // both are then null.
        mTitle = intent.getStringExtra("title");
        setCommonTitle(mTitle);
        mCid = intent.getStringExtra("cid");
        // A single Bundle is shared by both fragments, so they read the same cid.
        Bundle mBundle = new Bundle();
        mBundle.putString("cid", mCid);
        inKitchenFragment.setArguments(mBundle);
        goHomeFragment.setArguments(mBundle);
    }


    // 初始化监听器
    @Override
    protected void initListener() {
        vpKitchenType
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Swipes select the tab without refresh; positions other than the two tabs
                        // are ignored.
                        switch (position) {
                            case TAB_IN_KITCHEN:
                                checkInKitchen(false);
                                break;
                            case TAB_GO_HOME:
                                checkGoHome(false);
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
    }

    /**
     * With refresh true, the in-kitchen fragment's setNowPage runs before the pager smooth-scrolls
     * to its tab; page changes from swipes pass false.
     */
    public void checkInKitchen(boolean refresh) {
        if (refresh) {
            fragments.get(TAB_IN_KITCHEN).setNowPage();
        }
        vpKitchenType.setCurrentItem(TAB_IN_KITCHEN, true);

    }

    /**
     * Same as checkInKitchen, for the go-home tab.
     */
    public void checkGoHome(boolean refresh) {
        if (refresh) {
            fragments.get(TAB_GO_HOME).setNowPage();
        }
        vpKitchenType.setCurrentItem(TAB_GO_HOME, true);

    }
}
