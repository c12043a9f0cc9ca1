/*
 * An RxJava Function that maps every Throwable to a fresh ServiceAddressBean from its no-argument
 * constructor and discards the error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

import io.reactivex.functions.Function

object PdfMergeGetServiceErrorMapper : Function<Throwable, ServiceAddressBean> {
    override fun apply(throwable: Throwable): ServiceAddressBean {
        return ServiceAddressBean()
    }
}
