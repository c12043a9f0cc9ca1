/*
 * Accepts any Throwable, null included, and takes no action on it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object ImageToPdfCreateRecordErrorConsumer : Consumer<Throwable?> {
    override fun accept(t: Throwable?) { }
}
