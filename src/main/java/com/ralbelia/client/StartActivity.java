/*
 * Shows a full-screen splash layout and fades it with an alpha animation. When the animation ends,
 * it routes the user by a launch counter kept in shared preferences. onCreate starts the animation
 * on the content view, and its listener calls toMain. toMain reads the "times" value, opens the
 * guide screen on the first launch or the main screen afterwards, and writes the updated count
 * back. It then finishes this activity so that back does not return to the splash.
 */
package com.ralbelia.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralbelia.client.R;
import com.ralbelia.client.base.ui.BaseActivity;
import com.ralbelia.client.base.util.CommonUtil;
import com.ralbelia.client.base.util.SharedPreferencesUtil;

/**
 * 功能：应用启动首页
 */
public class StartActivity extends BaseActivity {

    Intent intent;

    /**
     * 功能：跳转到该页面
     * 
     * @param mContext
     *            上下文
     */
    public static void startMe(Context mContext) {
        Intent intent = new Intent(mContext, StartActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.loading_dialog);
        super.onCreate(savedInstanceState);
        setBeginningAnimation();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initInstance() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /** 启动动画加载 */
    private void setBeginningAnimation() {
        // 动画
        Animation alphaAnimation = AnimationUtils.loadAnimation(this,
                R.anim.animation_alpha);
        // toMain runs when this animation ends; it is started on the splash view.
        alphaAnimation.setAnimationListener(new StartAnimationListener());
        findViewById(android.R.id.content).startAnimation(alphaAnimation);
    }

    /**
     * 功能：首页启动动画监听，动画结束后跳转
     */
    private class StartAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Navigation waits for the fade to finish, so the splash stays visible for the
            // animation's full length.
            toMain();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * 功能：根据应用启动次数决定跳转到引导页或首页
     */
    private void toMain() {
        //定义一个int型变量，用来记录应用程序运行的次数。第一次运行时，该变量肯定是等于0的，此时表明应用程序是第一次运行，进入引导界面。
        String strAppStartUpTimes = SharedPreferencesUtil.get(this, "times");
        int intAppStartUpTimes;
        // A value that CommonUtil.isNull rejects counts as zero launches, so a fresh install takes
        // the guide branch.
        if (CommonUtil.isNull(strAppStartUpTimes)) {
            intAppStartUpTimes = 0;
        } else {
            intAppStartUpTimes = Integer.parseInt(strAppStartUpTimes);
        }
        if (intAppStartUpTimes <= 0) {
            // The first run stores "1" directly rather than incrementing, so the second launch
            // reads 1 and goes to the main screen.
            SharedPreferencesUtil.save(mContext,"times", "1");
            GuideActivity.startMe(mContext);
            finish();
        } else {
            // Later launches bump the count before saving: a stored "3" becomes "4".
            intAppStartUpTimes++;
            SharedPreferencesUtil.save(mContext, "times",String.valueOf(intAppStartUpTimes));
            MainActivity.startMe(mContext);
            finish();
        }
    }
}
