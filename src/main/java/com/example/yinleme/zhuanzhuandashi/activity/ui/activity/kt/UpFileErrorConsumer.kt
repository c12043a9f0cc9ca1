/*
 * Handles an upload stream error by closing the optional progress dialog and showing a
 * service-error toast; the Throwable itself is ignored.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog

import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

class UpFileErrorConsumer(private val dialog: AlertDialog?) :
    io.reactivex.functions.Consumer<Throwable> {
    override fun accept(it: Throwable?) {
        dialog?.dismiss()
        MyToastUtils.showToast("服务异常!")
    }
}
