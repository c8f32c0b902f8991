/*
 * Subclasses share fields that are filled in lifecycle order. onAttach stores the host activity.
 * onCreate builds the config map, request parameters, async task, handler and cart.
 * onActivityCreated, which follows onCreateView, then runs the five hooks. onCreate hands mContext
 * to SanmiAsyncTask, so it depends on onAttach having run first, and the fragment lifecycle
 * guarantees that order.
 */
package com.ralbelia.client.base.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.ralbelia.client.base.application.HclzApplication;
import com.ralbelia.client.base.async.SanmiAsyncTask;
import com.ralbelia.client.base.bean.Cart;
import com.ralbelia.client.base.handler.WeakHandler;
import com.ralbelia.client.base.view.WaitingDialogControll;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's fragments. Subclasses inflate their view in onCreateView; once the host
 * activity is created, initView, initInstance, initData, setViewData and setListener run.
 * Any message sent to handler (e.g. the 30 s timeouts) closes the loading dialog.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity mContext;
    protected Map<String, String> configMap;
    /**
     * The lower-bounded wildcard lets this map go to PostHttpUtil.prepareParams, which takes
     * Map<String, ? super String>; Strings can be put in, but values read back are typed as
     * Object.
     */
    protected HashMap<String, ? super String> requestParams;
    protected SanmiAsyncTask sanmiAsyncTask;
    protected WeakHandler handler;
    protected Cart cart;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configMap = HclzApplication.getData();
        requestParams = new HashMap<String, String>();
        sanmiAsyncTask = new SanmiAsyncTask(mContext);
        // The callback ignores the message's what and content, so every message closes the loading
        // dialog and counts as handled.
        handler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WaitingDialogControll.dismissLoadingDialog();
                return true;
            }
        });
        cart = HclzApplication.getCart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onCreateView has returned, so initView can find its views through getView().
        initView();
        initInstance();
        initData();
        setViewData();
        setListener();
    }

    protected abstract void initView();

    protected abstract void initInstance();

    protected abstract void initData();

    protected abstract void setViewData();

    protected abstract void setListener();
}
