/*
 * A single shared click listener; its onClick performs no action.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View

object HomePageFragmentHuanyingClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
