/*
 * Makes a tap on an option row in the PDF split list act as a single choice: the item's code
 * becomes page_type, only the tapped row stays checked, then the list redraws.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

class PdfSplitItemClickListener (
        private val adapter: YemaAdapter,
        private val item: GuGeTypeBean?,
        private val helper: BaseViewHolder?):View.OnClickListener{

    override fun onClick(v: View?) {
        adapter.activity.page_type = item?.code!!
        // Single-select pass: with layoutPosition 2, only bean 2 is checked and every other bean
        // is unchecked; a null helper unchecks all of them.
        for ((index,bean) in adapter.yemianList.element.withIndex()){
            if (helper != null && index == helper.layoutPosition){
                bean.isCheck = true
            }else{
                bean.isCheck = false
            }
        }
        val adapterRef = Ref.ObjectRef<YemaAdapter>()
        adapterRef.element = adapter
        // RecyclerView throws if it is notified during a layout pass, so in that case the refresh
        // is posted through YemaRefreshRunnable to run after the pass.
        if (adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_split_rv)?.isComputingLayout!!) {
            adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_split_rv)?.post(YemaRefreshRunnable(adapterRef))
        } else {
            adapter.notifyDataSetChanged()
        }

    }
}
