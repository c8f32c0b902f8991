/*
 * Sends error-level messages to the Android log under the caller's tag.
 */
package com.ralbelia.client.base.log;

import android.util.Log;

/**
 * 日志输出
 */
public class SanmiLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
