/*
 * Deferred list refresh that the quality click listener posts while RecyclerView is computing
 * layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class CadToImageZhiliangClickRunnable(private val adapter: CadToImageZhiliangAdapter) : Runnable{
    override fun run() {
        adapter.notifyDataSetChanged()
    }

}
