/*
 * Shows three full-screen coloured text pages in a ViewPager. Once the last page is selected, a
 * start button appears that opens MainActivity and closes this screen. The adapter builds the
 * pages in code from two parallel arrays, and a page-change listener toggles the button.
 */
package com.ralbelia.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 功能：首次启动的引导页，最后一页点击“立即体验”进入首页
 */
public class GuideActivity extends Activity {
    /**
     * PAGE_TEXTS and PAGE_COLORS are read at the same position, and the page count comes from
     * PAGE_TEXTS, so the two arrays must keep the same length.
     */
    private static final String[] PAGE_TEXTS = {"附近厨房 现做现送", "商城来店 一站购齐", "家居建材 排行榜单"};
    private static final int[] PAGE_COLORS = {R.color.main, R.color.cyan, R.color.blue};

    private ViewPager vp_guide;
    private TextView tv_start;

    public static void startMe(Context from) {
        from.startActivity(new Intent(from, GuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        vp_guide = (ViewPager) findViewById(R.id.guide_vp);
        tv_start = (TextView) findViewById(R.id.guide_start);
        // onPageSelected fires only when the page changes, so until the first swipe the button
        // keeps the visibility the layout gives it.
        vp_guide.setAdapter(new GuidePagerAdapter());
        vp_guide.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // With three pages the button shows only at position 2, and it hides again when the
            // user swipes back.
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示“立即体验”
                tv_start.setVisibility(position == PAGE_TEXTS.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.startMe(GuideActivity.this);
                // finish removes the guide from the back stack, so Back from the home screen does
                // not return here.
                finish();
            }
        });
    }

    private class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return PAGE_TEXTS.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(26);
            page.setTextColor(ContextCompat.getColor(GuideActivity.this, R.color.white));
            page.setBackgroundColor(ContextCompat.getColor(GuideActivity.this, PAGE_COLORS[position]));
            page.setText(PAGE_TEXTS[position]);
            // The page must be added to the container here and removed again in destroyItem,
            // because the pager only tracks the returned key.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
