/*
 * Lists every package installed on the device and lets the user extract one: tapping a row copies
 * that package's APK file into a zhuanzhuandashi folder on shared storage, named after the app's
 * label. The adapter holds the package list fetched once in onCreate, and each bound row gets its
 * own click listener that captures its PackageInfo and label.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.pm.PackageInfo
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SDCardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider

class InStallAppInForForActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_stall_app_in_for_for)
        // Sizes the spacer view to the status bar height so the content sits below the status bar.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_install_app_back).setOnClickListener {
            finish()
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_install_app_rv).layoutManager=layoutManager
        // Rows are separated by a 1 dp line in the theme background colour.
        findViewById<RecyclerView>(R.id.activity_install_app_rv).addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1f), ContextCompat.getColor(this, R.color.theme_bg)))
        // Flags 0 asks only for basic package data, which includes applicationInfo; this query
        // runs on the main thread while the screen is created.
        val allPackages = packageManager.getInstalledPackages(0)
        findViewById<RecyclerView>(R.id.activity_install_app_rv).adapter= object :
           BaseQuickAdapter<PackageInfo, BaseViewHolder>(R.layout.item_all_files_list,allPackages){
            override fun convert(helper: BaseViewHolder?, item: PackageInfo?) {
                val name = item?.applicationInfo?.loadLabel(packageManager)
                helper?.setText(R.id.item_all_files_list_name,name)
                val view = helper?.getView<ImageView>(R.id.item_all_files_list_image)
                // Every row shows the same generic APK drawable rather than the package's own
                // icon.
                ImageLoadUtils.loadImage(R.drawable.apk_icon,view,R.drawable.apk_icon)
                // Copies the installed APK to shared storage on a worker thread, since an APK can
                // be large, and reports the result on the main thread
                helper?.itemView?.setOnClickListener {
                    val sourceDir = item?.applicationInfo?.sourceDir
                    // The file is named after the label, so an app labelled Notes is copied to <SD
                    // card path>/zhuanzhuandashi/Notes.apk, and two packages with the same label
                    // write to the same file.
                    Thread {
                        val copied = FileUtils.copy(sourceDir, SDCardUtils.getSDCardPathByEnvironment() + "/zhuanzhuandashi/" + name + ".apk")
                        runOnUiThread {
                            MyToastUtils.showToast(if (copied) "提取成功路径为:手机存储:/zhuanzhuandashi/"+name+".apk" else "提取失败!")
                        }
                    }.start()
                }
            }
        }
    }
}
