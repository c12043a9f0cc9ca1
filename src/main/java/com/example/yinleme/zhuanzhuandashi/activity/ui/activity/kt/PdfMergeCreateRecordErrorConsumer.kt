/*
 * An RxJava Consumer of Throwable whose accept ignores any received error, or null.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object PdfMergeCreateRecordErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
    }
}
