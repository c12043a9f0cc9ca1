/*
 * Error callback for the read; supplying it keeps RxJava from reporting the error as unhandled.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object ConvertSuccessReadFileErrorConsumer :Consumer<Throwable>{
    override fun accept(t: Throwable?) {
        //读取失败
    }

}
