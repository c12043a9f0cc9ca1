package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean

import io.reactivex.functions.Function

// Replaces a failed request with an empty bean
internal object OpenVipSinglePackErrorMapper : Function<Throwable, SinglePackageBean> {
    override fun apply(throwable: Throwable): SinglePackageBean {
        return SinglePackageBean()
    }
}
