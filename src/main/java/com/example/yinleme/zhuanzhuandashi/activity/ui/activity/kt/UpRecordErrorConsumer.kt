/*
 * Discards any Throwable it receives, so stream errors are silently ignored.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

object UpRecordErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(it: Throwable?) {
    }
}
