/*
 * Maps any Throwable to a freshly constructed UpFilesBean and ignores the error, so each call
 * yields a separate instance.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

import io.reactivex.functions.Function

object ImageToPdfUpFileErrorMapper : Function<Throwable, UpFilesBean> {
    override fun apply(t: Throwable): UpFilesBean = UpFilesBean()
}
