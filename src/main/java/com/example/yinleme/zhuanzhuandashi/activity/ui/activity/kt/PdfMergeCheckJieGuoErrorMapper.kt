/*
 * Turns any Throwable into a newly constructed CheckFileResultBean; the throwable's type and
 * message never affect the result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean

import io.reactivex.functions.Function

object PdfMergeCheckJieGuoErrorMapper : Function<Throwable, CheckFileResultBean> {
    override fun apply(throwable: Throwable): CheckFileResultBean {
        return CheckFileResultBean()
    }
}
