package com.example.yinleme.zhuanzhuandashi.utils;

import android.util.Log;

/**
 * 日志, isDebug 为 false 时不输出
 */
public class MyLogUtils {

    public static boolean isDebug = false;

    private static final String TAG = "zhuanzhuandashi";

    public static void testLog(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
