package com.ralbelia.client.base.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralbelia.client.base.util.JsonUtility;
import com.ralbelia.client.base.util.SharedPreferencesUtil;
import com.ralbelia.client.base.util.ToastUtil;
import com.ralbelia.client.base.view.WaitingDialogControll;
import com.zentalio.utils.HttpUtils_2;

import java.io.IOException;
import java.util.Map;

/**
 * Sends a form POST (UTF-8, the params map) to the server on a background thread and hands the
 * reply {"status", "msg", "info"} to a ResultHandler on the main thread:
 * 0 -> callBackForServerSuccess(info), 1 -> callBackForGetDataFailed(msg),
 * 2 -> callBackForNotServicedArea(), 3 -> the stored mid/sessionid are dropped, then
 * callBackSessionError(), 4 -> callBackLackError({pid: available}); a network error or a reply
 * that is not such JSON -> callBackForServerFailed(message).
 */
public class SanmiAsyncTask {
    private final Context mContext;
    private boolean isShowDialog = true;

    public SanmiAsyncTask(Context context) {
        mContext = context;
    }

    /** Whether the loading dialog shows while a request runs (default true). */
    public void setIsShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
    }

    /**
     * Call this from the main thread, since the loading dialog is shown here before the worker
     * thread starts.
     */
    public void excutePosetRequest(final String url, Map<String, ?> requestParams, final ResultHandler resultHandler) {
        // The context is set first so the default callbacks can show toasts.
        resultHandler.context = mContext;
        // the fields are copied now: callers reuse their params map for the next request
        final String[] keys = new String[requestParams.size()];
        final String[] values = new String[requestParams.size()];
        int i = 0;
        for (Map.Entry<String, ?> entry : requestParams.entrySet()) {
            keys[i] = entry.getKey();
            // Each value is sent as String.valueOf, so a null value is sent as the text "null".
            values[i++] = String.valueOf(entry.getValue());
        }
        // the task closes only a dialog it opened; one the caller shows is the caller's to close
        final boolean showDialog = isShowDialog && !WaitingDialogControll.isShowing(mContext);
        if (showDialog) {
            WaitingDialogControll.showLoadingDialog(mContext);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error = null;
                try {
                    // The network call runs off the main thread.
                    reply = new HttpUtils_2().postJson(url, keys, values);
                } catch (IOException e) {
                    // A null exception message becomes "null", so callBackForServerFailed never
                    // receives null.
                    error = String.valueOf(e.getMessage());
                }
                final String fReply = reply;
                final String fError = error;
                // Posted to the main looper, so the dialog dismissal and every callback run on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the callback, so a handler may open its
                        // own dialog.
                        if (showDialog) {
                            WaitingDialogControll.dismissLoadingDialog();
                        }
                        if (fError != null) {
                            resultHandler.callBackForServerFailed(fError);
                        } else {
                            dispatch(fReply, resultHandler);
                        }
                    }
                });
            }
        }).start();
    }

    private void dispatch(String reply, ResultHandler resultHandler) {
        JsonObject obj = JsonUtility.parse(reply);
        // A missing or non-primitive status is reported as a server failure, with the raw reply.
        if (obj == null || obj.get("status") == null || !obj.get("status").isJsonPrimitive()) {
            resultHandler.callBackForServerFailed("unparsable reply: " + reply);
            return;
        }
        JsonElement msgElement = obj.get("msg");
        // A missing or null msg becomes "", so the default toasts always have a string.
        String msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
        // The message is stored before dispatching, so the default callbacks for status 2 and 4
        // can toast it.
        resultHandler.msg = msg;
        JsonElement info = obj.get("info");
        switch (obj.get("status").getAsInt()) {
            case 0:
                // info is passed as JSON text. A missing or null info gives "".
                resultHandler.callBackForServerSuccess(info == null || info.isJsonNull() ? "" : info.toString());
                break;
            case 2:
                resultHandler.callBackForNotServicedArea();
                break;
            case 3:
                // The stored login is dropped before the callback, so a handler that logs in again
                // starts without the old session.
                SharedPreferencesUtil.remove(mContext, "mid");
                SharedPreferencesUtil.remove(mContext, "sessionid");
                // The default handler returns false, which shows the server's message.
                if (!resultHandler.callBackSessionError()) {
                    ToastUtil.showToast(mContext, msg);
                }
                break;
            case 4:
                // info maps pid to the available amount. For example, {"p1": 2} becomes a map with
                // p1 -> 2.
                Map<String, Integer> lackMap = JsonUtility.fromJson(info, new TypeToken<Map<String, Integer>>() {
                });
                resultHandler.callBackLackError(lackMap);
                break;
            // Status 1 and any other unknown code end up here.
            default:
                resultHandler.callBackForGetDataFailed(msg);
                break;
        }
    }

    /**
     * Result callbacks, run on the main thread. Only success must be written; the others toast
     * the server's message (or "网络连接失败") unless overridden.
     */
    public static abstract class ResultHandler {
        /**
         * Package-private; set by the task before any callback runs.
         */
        Context context;
        String msg;

        public abstract void callBackForServerSuccess(String result);

        /**
         * The default ignores the error text and shows a fixed message.
         */
        public void callBackForServerFailed(String result) {
            ToastUtil.showToast(context, "网络连接失败");
        }

        protected void callBackForGetDataFailed(String result) {
            ToastUtil.showToast(context, result);
        }

        public void callBackForNotServicedArea() {
            ToastUtil.showToast(context, msg);
        }

        /** @return true when the session error was handled, else its message is shown */
        public boolean callBackSessionError() {
            return false;
        }

        public void callBackLackError(Map<String, Integer> lackMap) {
            ToastUtil.showToast(context, msg);
        }
    }
}
