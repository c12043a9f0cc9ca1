/*
 * Maps any error to an empty DownFileInForBean, fitting onErrorReturn, so the stream ends with a
 * default instead of failing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import io.reactivex.functions.Function

object ConvertSuccessReNameErrorFallback :Function<Throwable,DownFileInForBean>{
    override fun apply(t: Throwable): DownFileInForBean {
        return DownFileInForBean()
    }

}
