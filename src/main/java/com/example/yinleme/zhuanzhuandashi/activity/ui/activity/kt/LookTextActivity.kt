/*
 * Shows one of two bundled text resources under a title passed in the intent's "title" extra.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class LookTextActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.acitvity_look_text_back).setOnClickListener {
            finish()
        }
        // The title extra is both shown as the heading and used to pick which text to show.
        val titleText = intent.getStringExtra("title")
        findViewById<TextView>(R.id.acitvity_look_text_title).text=titleText
        // Only an exact match on this title shows R.string.xieyi; any other title, including a
        // missing extra, shows R.string.zhengce.
        if(titleText == "用户协议"){
            findViewById<TextView>(R.id.acitvity_look_text_content).text=getString(R.string.xieyi)
        }else{
            findViewById<TextView>(R.id.acitvity_look_text_content).text=getString(R.string.zhengce)
        }

    }
}
