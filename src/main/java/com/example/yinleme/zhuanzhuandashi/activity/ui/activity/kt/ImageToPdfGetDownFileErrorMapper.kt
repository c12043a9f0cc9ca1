package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean

import io.reactivex.functions.Function

object ImageToPdfGetDownFileErrorMapper : Function<Throwable, DownFileInForBean> {
    override fun apply(t: Throwable): DownFileInForBean = DownFileInForBean()
}
