/*
 * String key constants named for the account phone, uid and password entries.
 */
package com.norravo.wangluodianhua.constant;

public class NetphoneConstant {

    public final static String ACCOUNT_INFO_PHONE = "account_info_phone";

    public final static String ACCOUNT_INFO_UID = "account_info_uid";

    public final static String ACCOUNT_INFO_PASSWD = "account_info_passwd";

}
