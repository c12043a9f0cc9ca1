/*
 * Receives BaseSocketBean results from an RxJava stream and ignores them, null included.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object CreateRecordConsumer : io.reactivex.functions.Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean?) {

    }
}
