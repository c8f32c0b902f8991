/*
 * Callback interface with one method that receives a String key.
 */
package com.norravo.wangluodianhua.listeners;

public interface XingClickListener {
    void onXingClick(String key);
}
