/*
 * Maps any Throwable to a new, empty MyBean, so an RxJava chain using it as an error mapper emits
 * a default value rather than an error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

import io.reactivex.functions.Function

/**
 * @Project ZhuanZhuanDaShi
 * @Package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt
 * Description ：PdfToImageActivity获取信息出错时返回空的MyBean
 */
object PdfToImageGetInforErrorMapper : Function<Throwable,MyBean>{
    override fun apply(t: Throwable): MyBean {
        // The Throwable is never read, and each call builds a separate instance.
        return MyBean()
    }
}
