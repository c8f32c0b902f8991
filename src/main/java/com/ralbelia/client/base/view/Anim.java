/*
 * setAnim adds the caller's ImageView to an overlay layer, placed at startLocation through its
 * margins. It then runs two translations together for 800 ms: X moves at a constant rate while Y
 * accelerates, which draws the arc. When the flight ends, the view is hidden and removed from the
 * layer on a later loop turn, and ANIM_END goes to the handler. If no overlay was given, one is
 * created on the first call and reused afterwards.
 */
package com.ralbelia.client.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbelia.client.base.handler.WeakHandler;

/**
 * 加入购物车动画: 图片从 startLocation 飞到 endLocation, 结束后向 handler 发送 ANIM_END
 */
public class Anim {
    /** 动画结束的消息 */
    public static final int ANIM_END = 0x0123;

    private Context context;
    private ViewGroup animMaskLayout;
    private WeakHandler handler;

    /**
     * @param animMaskLayout 动画层, 为null时在窗口最上层创建一个
     */
    public Anim(Context context, ViewGroup animMaskLayout, WeakHandler handler) {
        this.context = context;
        this.animMaskLayout = animMaskLayout;
        this.handler = handler;
    }

    /**
     * v must not have a parent yet, or addView throws. Both locations are {x, y} arrays in the
     * overlay's coordinates.
     */
    public void setAnim(final ImageView v, int[] startLocation, int[] endLocation) {
        if (animMaskLayout == null) {
            animMaskLayout = createAnimLayout();
        }
        animMaskLayout.addView(v);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = startLocation[0];
        lp.topMargin = startLocation[1];
        v.setLayoutParams(lp);

        // X 匀速, Y 加速, 形成抛物线
        TranslateAnimation translateX = new TranslateAnimation(0, endLocation[0] - startLocation[0], 0, 0);
        translateX.setInterpolator(new LinearInterpolator());
        TranslateAnimation translateY = new TranslateAnimation(0, 0, 0, endLocation[1] - startLocation[1]);
        translateY.setInterpolator(new AccelerateInterpolator());
        // false lets each child keep its own interpolator. With true both would share one
        // interpolator and the path would be a straight line.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateX);
        set.addAnimation(translateY);
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
                final ViewGroup layout = animMaskLayout;
                // The removal is posted so the child list does not change during the drawing pass
                // that delivered this callback.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        layout.removeView(v);
                    }
                });
                if (handler != null) {
                    // A BaseActivity or BaseFragment handler treats this like any other message
                    // and closes the loading dialog.
                    handler.sendEmptyMessage(ANIM_END);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(set);
    }

    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        animLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }
}
