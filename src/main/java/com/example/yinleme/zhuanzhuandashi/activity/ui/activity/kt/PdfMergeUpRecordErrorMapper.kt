/*
 * Maps each Throwable to a new BaseSocketBean from its no-argument constructor without inspecting
 * the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

object PdfMergeUpRecordErrorMapper : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
