package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import java.util.concurrent.atomic.AtomicReference

class PdfSplitItemClickListener (
        private val adapter: PdfSplitActivityOnCreateClosure3,
        private val item: GuGeTypeBean?,
        private val helper: BaseViewHolder?):View.OnClickListener{

    override fun onClick(v: View?) {
        adapter.activity.page_type = item?.code!!
        for ((index,bean) in adapter.yemianList.get()!!.withIndex()){
            if (helper != null && index == helper.layoutPosition){
                bean.isCheck = true
            }else{
                bean.isCheck = false
            }
        }
        val adapterRef = AtomicReference<PdfSplitActivityOnCreateClosure3?>(adapter)
        if (adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_split_rv)?.isComputingLayout!!) {
            adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_split_rv)?.post(PdfSplitActivityOnCreateConvertClosure3x2x2(adapterRef))
        } else {
            adapter.notifyDataSetChanged()
        }

    }
}
