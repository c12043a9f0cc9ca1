/*
 * Handles a tap on a row of the PDF-to-image option list. The item's code becomes both page_type
 * and data_format, and only the tapped row keeps isCheck. The adapter then redraws, with the
 * redraw deferred while the RecyclerView is laying out.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

/**
 * @Project ZhuanZhuanDaShi
 * @Package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt
 * Description：自定义的点击事件监听 修改item的单选状态，刷新界面
 */
class PdfToImageItemClickListener (
        private val adapter:GuGeAdapter,
        private val item:GuGeTypeBean?,
        private val helper:BaseViewHolder?
):View.OnClickListener{
    override fun onClick(v: View?) {
        // A null item or code makes the !! throw before any state changes.
        adapter.activity.page_type = item?.code!!
        adapter.activity.data_format = item?.code!!
        for ((index,bean) in adapter.yemianList.get()!!.withIndex()){
            //遍历数据更改data数据
            bean.isCheck = helper != null && index == helper.layoutPosition

        }
        // Notifying during a layout pass would throw, so the refresh is posted to run afterwards.
        if (adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)?.isComputingLayout!!) {
            adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)?.post {
                adapter.notifyDataSetChanged()
            }
        } else {
            adapter.notifyDataSetChanged()
        }
    }
}
