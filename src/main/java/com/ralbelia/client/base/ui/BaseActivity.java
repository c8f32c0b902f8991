package com.ralbelia.client.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralbelia.client.R;
import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.view.WaitingDialogControll;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities (a FragmentActivity, so a screen may host support fragments).
 * Subclasses set their layout before super.onCreate; onCreate then sets up the shared fields and
 * runs initView, initInstance, initData and initListener.
 * Any message sent to handler (e.g. the 30 s timeouts) closes the loading dialog.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity mContext;
    protected Intent mIntent;
    protected Map<String, String> configMap;
    protected HashMap<String, String> requestParams;
    protected SanmiAsyncTask sanmiAsyncTask;
    protected WeakHandler handler;
    protected InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the subclass has set its layout by then, so the hooks below
        // can find views.
        super.onCreate(savedInstanceState);
        mContext = this;
        mIntent = getIntent();
        // Shared config map; PostHttpUtil reads "appid" and "version" from such a map.
        configMap = HclzApplication.getData();
        requestParams = new HashMap<>();
        sanmiAsyncTask = new SanmiAsyncTask(this);
        // Every message counts as handled and only closes the loading dialog, whatever its what
        // value.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WaitingDialogControll.dismissLoadingDialog();
                return true;
            }
        });
        // Kept for subclasses that show or hide the soft keyboard.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Order matters: views first, so the later hooks can use them, and listeners last, after
        // the data is set up.
        initView();
        initInstance();
        initData();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initInstance();

    protected abstract void initData();

    protected abstract void initListener();

    /** Sets the title bar text; its left button, when the layout has one, closes the screen. */
    protected void setCommonTitle(String title) {
        ((TextView) findViewById(R.id.tv_comm_head_title)).setText(title);
        // The left button is optional; a layout without it only gets the title. tv_comm_head_title
        // must exist.
        View left = findViewById(R.id.iv_comm_head_left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Resolves the string resource, then behaves as setCommonTitle(String).
     */
    protected void setCommonTitle(int titleResId) {
        setCommonTitle(getString(titleResId));
    }
}
