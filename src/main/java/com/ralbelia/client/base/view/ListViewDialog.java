/*
 * Wraps an AlertDialog list: the adapter supplies the rows, and tapping a row hands that row's
 * adapter item to the listener. showDialog builds and shows a new dialog each time it is called,
 * using the title and adapter given to the constructor.
 */
package com.ralbelia.client.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;

/**
 * 带标题的列表选择对话框, 点击一项后关闭并回调该项
 */
public class ListViewDialog {
    private Context mContext;
    private String mTitle;
    private ListAdapter mAdapter;
    private OnDialogListItemClickListener mListener;

    public ListViewDialog(Context context, String title, ListAdapter adapter) {
        mContext = context;
        mTitle = title;
        mAdapter = adapter;
    }

    /**
     * Can be set before or after showDialog, because the click handler reads mListener only when a
     * row is tapped.
     */
    public void setmListener(OnDialogListItemClickListener listener) {
        mListener = listener;
    }

    public void showDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setAdapter(mAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener the tap still closes the dialog, because a list
                        // AlertDialog dismisses itself on item click.
                        if (mListener != null) {
                            // which is the tapped row's position, so the listener gets the same
                            // object the adapter returned for that row.
                            mListener.onDialogListItemClick(mAdapter.getItem(which));
                        }
                    }
                })
                .show();
    }

    public interface OnDialogListItemClickListener {
        void onDialogListItemClick(Object object);
    }
}
