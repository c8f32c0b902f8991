/*
 * Keeps at most one loading Dialog for the whole app in static fields, along with the Context it
 * was opened for. showLoadingDialog opens one, isShowing checks it for a given screen,
 * dismissLoadingDialog closes it and resets both fields, and playAnim starts the fading text on
 * the one that is open. The first real dismissal also clears SanmiConfig.isFirstLoad.
 */
package com.ralbelia.client.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralbelia.client.R;
import com.ralbelia.client.base.config.SanmiConfig;

/**
 * 全局唯一的加载对话框
 */
public class WaitingDialogControll {
    /**
     * Both fields are set together in showLoadingDialog and cleared together in
     * dismissLoadingDialog.
     */
    private static Dialog sDialog;
    private static Context sContext;

    /** 显示加载框, 同一界面已在显示时不重复显示; 换了界面则为新界面显示一个 */
    public static void showLoadingDialog(Context context) {
        // Contexts are compared by identity, so the same Activity counts as the same screen and a
        // different one gets a new dialog.
        if (sDialog != null && sDialog.isShowing() && sContext == context) {
            return;
        }
        sContext = context;
        // When a dialog from another screen is still showing, the field is simply overwritten and
        // that older dialog is not dismissed here.
        sDialog = new Dialog(context);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(R.layout.base_dialog_loading);
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    /** 该界面的加载框是否正在显示 */
    public static boolean isShowing(Context context) {
        // Returns false when the open dialog belongs to a different Context.
        return sDialog != null && sDialog.isShowing() && sContext == context;
    }

    /** 关闭加载框, 没有时不做任何事; 第一次关闭即首次加载结束 */
    public static void dismissLoadingDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
                // Runs only when a dialog was actually showing, so calling dismiss with nothing on
                // screen leaves the flag unchanged.
                SanmiConfig.isFirstLoad = false;
            }
            sDialog = null;
            sContext = null;
        }
    }

    /** 首次加载时在加载框上播放闪烁动画 */
    public static void playAnim() {
        // Does nothing unless a dialog is showing.
        if (sDialog != null && sDialog.isShowing()) {
            View text = sDialog.findViewById(R.id.base_tv_loading);
            // Fades from fully opaque to 20% over 500 ms, reverses, and repeats until the view is
            // gone.
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
            alpha.setDuration(500);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(Animation.INFINITE);
            text.startAnimation(alpha);
        }
    }
}
