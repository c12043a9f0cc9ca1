/*
 * Maps any Throwable to a new default UpFilesBean, so the stream emits an empty bean instead of
 * failing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

import io.reactivex.functions.Function

object PdfMergeUpFileErrorMapper : Function<Throwable, UpFilesBean> {
    override fun apply(throwable: Throwable): UpFilesBean {
        return UpFilesBean()
    }
}
