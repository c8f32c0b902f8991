/*
 * mDialog holds at most one dialog. Every show first closes the previous one through
 * stopListDialog, then builds a new dialog from the title, items and listeners and keeps it. The
 * shorter overloads pass no dismiss listener, and the first one also makes the dialog cancelable.
 */
package com.ralbelia.client.base.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A titled list dialog (e.g. the city picker). A tap on an item reports its index and closes
 * the dialog; the dismiss listener hears every close.
 */
public class ListDialogUtil {
    private final Context mContext;
    private AlertDialog mDialog;

    public interface OnListDialogItemClickListener {
        void onListDialogItemClick(int which);
    }

    public interface OnListDialogDismissListener {
        void onListDialogDismiss();
    }

    public ListDialogUtil(Context context) {
        mContext = context;
    }

    public void showListDialog(String title, String[] items, OnListDialogItemClickListener listener) {
        showListDialog(title, items, listener, null, true);
    }

    public void showListDialog(String title, String[] items, OnListDialogItemClickListener listener,
                               boolean cancelable) {
        showListDialog(title, items, listener, null, cancelable);
    }

    public void showListDialog(String title, String[] items, final OnListDialogItemClickListener listener,
                               final OnListDialogDismissListener dismissListener, boolean cancelable) {
        // If the previous dialog had a dismiss listener, this close reaches it too.
        stopListDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setCancelable(cancelable)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must not be null. The dialog runs it before it dismisses
                        // itself, so the item callback comes before the dismiss callback.
                        listener.onListDialogItemClick(which);
                    }
                });
        if (dismissListener != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissListener.onListDialogDismiss();
                }
            });
        }
        mDialog = builder.show();
    }

    public void stopListDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // mDialog is cleared even when a tap has already closed the dialog, so stopListDialog can
        // be called any number of times.
        mDialog = null;
    }
}
