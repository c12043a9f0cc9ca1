/*
 * Maps any Throwable to a newly constructed BaseSocketBean as an RxJava Function, ignoring the
 * error's details entirely.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Function

internal object FilesFragmentDelFileErrorFallback : Function<Throwable, BaseSocketBean> {
    override fun apply(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }

}
