/*
 * Deferred list refresh that the background listeners post while RecyclerView is computing
 * layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class CadToImageBgRunnable(private val adapter: CadToImageBgAdapter) : Runnable{
    override fun run() {
        adapter.notifyDataSetChanged()
    }

}
