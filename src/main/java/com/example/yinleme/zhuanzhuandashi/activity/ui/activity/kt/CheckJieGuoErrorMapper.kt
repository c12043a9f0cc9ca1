/*
 * Maps any Throwable to a new empty CheckFileResultBean, letting an RxJava stream recover with a
 * default.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean

object CheckJieGuoErrorMapper : io.reactivex.functions.Function<Throwable, CheckFileResultBean> {
    override fun apply(t: Throwable): CheckFileResultBean {
        return CheckFileResultBean()
    }
}
