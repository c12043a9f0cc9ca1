/*
 * Maps any Throwable to a new empty UpFilesBean, so an upload stream recovers with a default.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean

object UpFileErrorMapper : io.reactivex.functions.Function<Throwable, UpFilesBean> {
    override fun apply(t: Throwable): UpFilesBean {
        return UpFilesBean()
    }
}
