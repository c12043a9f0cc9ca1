/*
 * Maps any Throwable to a new default BaseSocketBean, so an RxJava stream using it emits that
 * value instead of an error.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

/**提交反馈rxjava产生错误时返回默认值*/
internal object FeedBackTijiaoErrorMapper : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
