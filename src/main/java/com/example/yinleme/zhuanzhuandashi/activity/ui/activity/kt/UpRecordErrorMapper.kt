/*
 * Maps any Throwable to a new empty BaseSocketBean, so the stream emits a default value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object UpRecordErrorMapper : io.reactivex.functions.Function<Throwable, BaseSocketBean> {
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
