/*
 * A Runnable that, when run, calls notifyDataSetChanged on the ColorValueAdapter it was built
 * with.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

class ColorValueRefreshRunnable internal constructor(
        private val adapter: ColorValueAdapter) : Runnable {
    override fun run() {
        adapter.notifyDataSetChanged()
    }
}
