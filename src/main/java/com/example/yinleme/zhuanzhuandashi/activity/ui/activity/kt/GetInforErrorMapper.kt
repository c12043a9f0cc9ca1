/*
 * Maps any Throwable to a new empty MyBean, so the stream recovers with a default.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

object GetInforErrorMapper : io.reactivex.functions.Function<Throwable, MyBean> {
    override fun apply(t: Throwable): MyBean {
        return MyBean()
    }
}
