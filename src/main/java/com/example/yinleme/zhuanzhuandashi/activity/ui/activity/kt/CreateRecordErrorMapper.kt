/*
 * Maps any Throwable to a new empty BaseSocketBean, letting an RxJava stream recover with a
 * default value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object CreateRecordErrorMapper : io.reactivex.functions.Function<Throwable, BaseSocketBean> {
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
