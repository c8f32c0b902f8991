/*
 * Shows an AlertDialog with a message, an OK button and, if asked, a Cancel button. Each button
 * calls the matching method on the current listener. The listener can be given to the constructor
 * or replaced later.
 */
package com.ralbelia.client.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 提示对话框: 文字加"确定", showCancel 时另有"取消"
 */
public class TextViewDialog {
    private Context mContext;
    private String mText;
    private boolean mShowCancel;
    private onDialogClickListener mListener;

    public TextViewDialog(Context context, String text, boolean showCancel, onDialogClickListener listener) {
        mContext = context;
        mText = text;
        mShowCancel = showCancel;
        mListener = listener;
    }

    /**
     * Replaces the listener passed to the constructor. Button clicks read the field when they
     * happen, so a change takes effect even on a dialog that is already showing.
     */
    public void setDialogClickListener(onDialogClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(mText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; the button then only closes the dialog.
                        if (mListener != null) {
                            mListener.onSureClick();
                        }
                    }
                });
        // Without the Cancel button, the only way to close the dialog is OK or the back key.
        // Closing it with the back key calls neither listener method.
        if (mShowCancel) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onCancelClick();
                    }
                }
            });
        }
        builder.show();
    }

    public interface onDialogClickListener {
        void onSureClick();

        void onCancelClick();
    }
}
