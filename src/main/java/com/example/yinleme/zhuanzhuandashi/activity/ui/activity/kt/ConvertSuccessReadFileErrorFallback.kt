/*
 * Maps any read error to an empty BaseSocketBean, letting an onErrorReturn stream emit a default
 * instead of failing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import io.reactivex.functions.Function

object ConvertSuccessReadFileErrorFallback :Function<Throwable,BaseSocketBean>{
    override fun apply(t: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }

}
