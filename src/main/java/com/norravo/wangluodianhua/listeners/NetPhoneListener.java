/*
 * Callback interface with one method that receives a WeakHandler argument.
 */
package com.norravo.wangluodianhua.listeners;

import com.ralbelia.client.base.handler.WeakHandler;

public interface NetPhoneListener {
    public void onNeedRegister(WeakHandler handler);
}
