/*
 * A Runnable posted by YemaCheckedChangeListener to refresh the YemaAdapter after layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/**
 * 刷新adapter
 */
class YemaRefreshRunnable(private val adapter: Ref.ObjectRef<YemaAdapter>) : Runnable {
    override fun run() {
        adapter.element.notifyDataSetChanged()
    }
}
