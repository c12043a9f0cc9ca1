package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import java.util.concurrent.atomic.AtomicReference

class GeShiRefreshRunnable(private val adapter : AtomicReference<GeShiAdapter?>): Runnable {

    override fun run() {
        adapter.get()!!.notifyDataSetChanged()
    }

}
