/*
 * Shows short or long toasts, skipping empty messages and any message that contains either of two
 * token-error texts.
 */
package com.example.yinleme.zhuanzhuandashi.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;

public class MyToastUtils {

    public static void showToast(String string) {
        //"token 失效"
        //token 为空
        if (!TextUtils.isEmpty(string)&&
                !string.contains("token 失效")&&
                !string.contains("token 为空")){
            // The check is a substring match, so longer messages that contain either token text
            // are also suppressed.
            ToastUtils.showShort(string);
        }

    }

    public static void showLongToast(String string) {
        //"token 失效"
        //token 为空
        if (!TextUtils.isEmpty(string)&&
                !string.contains("token 失效")&&
                !string.contains("token 为空")){
            ToastUtils.showLong(string);
        }

    }
}
