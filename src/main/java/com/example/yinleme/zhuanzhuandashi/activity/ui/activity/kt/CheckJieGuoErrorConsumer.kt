/*
 * Swallows RxJava errors: accepting any Throwable, even null, does nothing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object CheckJieGuoErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(it: Throwable?) {
    }
}
