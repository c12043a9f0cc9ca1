/*
 * Ignores any Throwable it receives, so stream errors have no visible effect.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object CreateRecordErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(it: Throwable?) {
    }
}
