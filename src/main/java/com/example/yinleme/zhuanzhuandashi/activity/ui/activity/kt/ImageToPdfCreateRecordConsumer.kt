/*
 * An RxJava Consumer singleton whose accept receives a nullable BaseSocketBean and does nothing
 * with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

import io.reactivex.functions.Consumer

object ImageToPdfCreateRecordConsumer : Consumer<BaseSocketBean?> {
    override fun accept(t: BaseSocketBean?) { }
}
