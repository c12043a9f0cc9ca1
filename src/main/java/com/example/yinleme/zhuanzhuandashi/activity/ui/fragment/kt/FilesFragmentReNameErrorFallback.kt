/*
 * Maps any Throwable to a newly constructed DownFileInForBean as an RxJava Function, discarding
 * the error's details entirely.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import io.reactivex.functions.Function

object FilesFragmentReNameErrorFallback : Function<Throwable, DownFileInForBean>{
    override fun apply(throwable: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }

}
