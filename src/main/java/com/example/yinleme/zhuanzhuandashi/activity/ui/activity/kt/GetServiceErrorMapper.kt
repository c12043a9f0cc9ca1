/*
 * Maps any Throwable to a new empty ServiceAddressBean, letting the RxJava stream emit a default
 * instead of failing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

object GetServiceErrorMapper : io.reactivex.functions.Function<Throwable, ServiceAddressBean> {
    override fun apply(t: Throwable): ServiceAddressBean {
        return ServiceAddressBean()
    }
}
