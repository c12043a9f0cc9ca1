/*
 * Turns any Throwable into an empty ServiceAddressBean, so an RxJava stream using it as an error
 * mapper continues with a default value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

import io.reactivex.functions.Function

/**
 * @Project ZhuanZhuanDaShi
 * @Package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt
 * Description ：PdfToImageActivity获取服务器地址出错时返回空的ServiceAddressBean
 */
object PdfToImageGetServiceErrorMapper : Function<Throwable,ServiceAddressBean>{
    override fun apply(t: Throwable): ServiceAddressBean {
        // The Throwable is not inspected, so every kind of failure yields the same default bean.
        return ServiceAddressBean()
    }

}
