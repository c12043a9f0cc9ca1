/*
 * Shows an about screen with a back button and a version label, with the content pushed below the
 * status bar.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class AboutActivity : BaseActivity<BasePresent>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        // Sets the spacer view's height to the status bar height so the content below it starts
        // under the bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.activity_about_back).setOnClickListener { finish() }
        // If the version name is 1.2.0, the label reads "V 1.2.0".
        findViewById<TextView>(R.id.activity_about_version).text = "V " +   AppUtils.getAppVersionName()
    }


    override fun createPresenter(): BasePresent {
       // Gives the base class a plain BasePresent instance.
       return BasePresent()
    }
}
