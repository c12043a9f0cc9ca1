/*
 * A click listener whose onClick ignores every click.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View

object NoOpClickListener : View.OnClickListener{
    override fun onClick(it: View) {
    }

}
