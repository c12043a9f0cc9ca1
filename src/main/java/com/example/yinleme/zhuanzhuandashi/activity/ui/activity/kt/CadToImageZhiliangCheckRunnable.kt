/*
 * Deferred list refresh that the quality check listener posts while RecyclerView is computing
 * layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class CadToImageZhiliangCheckRunnable(private val adapter: CadToImageZhiliangAdapter) : Runnable{
    override fun run() {
        adapter.notifyDataSetChanged()
    }

}
