/*
 * Callback interface with one method that is handed a ContactBean.
 */
package com.norravo.wangluodianhua.listeners;

import com.norravo.wangluodianhua.util.ContactBean;

public interface ContactClickListener {
    void onContactClick(ContactBean cb);
}
