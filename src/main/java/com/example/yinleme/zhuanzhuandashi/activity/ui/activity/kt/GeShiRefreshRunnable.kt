/*
 * Runnable that refreshes the whole given GeShiAdapter when run.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class GeShiRefreshRunnable(private val adapter : GeShiAdapter): Runnable {

    override fun run() {
        adapter.notifyDataSetChanged()
    }

}
