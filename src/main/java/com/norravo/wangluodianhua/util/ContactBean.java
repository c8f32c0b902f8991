package com.norravo.wangluodianhua.util;

/**
 * A contact entry handed to ContactClickListener.
 */
public class ContactBean {
}
