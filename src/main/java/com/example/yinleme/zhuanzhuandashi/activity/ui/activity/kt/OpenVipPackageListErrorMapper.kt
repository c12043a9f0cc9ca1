package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean

import io.reactivex.functions.Function

// Replaces a failed request with an empty bean
internal object OpenVipPackageListErrorMapper : Function<Throwable, PackageListBean> {
    override fun apply(throwable: Throwable): PackageListBean {
        return PackageListBean()
    }
}
