/*
 * Accepts BaseSocketBean results, null included, and discards them without any action.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

object UpRecordConsumer : io.reactivex.functions.Consumer<BaseSocketBean> {
    override fun accept(t: BaseSocketBean?) {
    }
}
