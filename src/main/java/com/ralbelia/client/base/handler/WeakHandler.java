package com.ralbelia.client.base.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler whose queued messages do not keep the callback (and the screen it belongs
 * to) alive: the inner handler holds the callback weakly, this object holds it strongly.
 */
public class WeakHandler {
    /**
     * This strong reference keeps the callback alive for as long as this WeakHandler is reachable.
     */
    private final Handler.Callback mCallback;
    private final Handler mHandler;

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mHandler = new ExecHandler(new WeakReference<>(callback));
    }

    /**
     * Messages are always handled on the main looper, whatever thread sends them.
     */
    public boolean sendEmptyMessage(int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public boolean hasMessages(int what) {
        return mHandler.hasMessages(what);
    }

    public void removeMessages(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Static so that queued messages do not keep a reference to an outer object.
     */
    private static class ExecHandler extends Handler {
        private final WeakReference<Handler.Callback> mCallback;

        ExecHandler(WeakReference<Handler.Callback> callback) {
            super(Looper.getMainLooper());
            mCallback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            Handler.Callback callback = mCallback.get();
            // If the callback has been collected, the message is dropped without any effect.
            if (callback != null) {
                callback.handleMessage(msg);
            }
        }
    }
}
