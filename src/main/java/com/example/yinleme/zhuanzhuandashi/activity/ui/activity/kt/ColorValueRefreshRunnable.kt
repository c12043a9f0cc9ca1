package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import java.util.concurrent.atomic.AtomicReference

class ColorValueRefreshRunnable internal constructor(
        private val adapter: AtomicReference<ColorValueAdapter?>) : Runnable {
    override fun run() {
        adapter.get()!!.notifyDataSetChanged()
    }
}
