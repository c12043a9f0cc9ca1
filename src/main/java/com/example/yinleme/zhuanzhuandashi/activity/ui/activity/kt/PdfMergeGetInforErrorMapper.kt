/*
 * Maps any Throwable to a new default MyBean, so the stream continues with an empty bean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

import io.reactivex.functions.Function

object PdfMergeGetInforErrorMapper : Function<Throwable, MyBean> {
    override fun apply(throwable: Throwable): MyBean {
        return MyBean()
    }
}
