/*
 * Maps any Throwable to a new empty DownFileInForBean, so the download-info stream emits a default
 * instead of failing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

object GetDownFileErrorMapper : io.reactivex.functions.Function<Throwable, DownFileInForBean> {
    override fun apply(t: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }
}
