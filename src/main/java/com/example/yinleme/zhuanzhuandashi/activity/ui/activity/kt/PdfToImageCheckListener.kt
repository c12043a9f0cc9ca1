/*
 * Turns a checked box in the PDF-to-image option list into a single choice. Only a user press that
 * checks the box acts: it stores the item's code as both page_type and data_format, unchecks every
 * other bean and redraws the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class PdfToImageCheckListener (private val adapter: GuGeAdapter,
                             private val item: GuGeTypeBean?,
                             private val helper: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed skips changes made in code rather than by touch, and unchecking a box does
        // nothing here.
        if (buttonView.isPressed && isChecked){
            adapter.activity.page_type = item?.code!!
            adapter.activity.data_format = item?.code!!
            for ((index,bean) in adapter.yemianList.get()!!.withIndex()){
                bean.isCheck = helper != null && index == helper.layoutPosition
            }
            // Notifying during a layout pass would make RecyclerView throw, so the refresh is then
            // posted to run after the pass.
            if (adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)?.isComputingLayout!!) {
                adapter.activity?.findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv)?.post {
                    adapter.notifyDataSetChanged()
                }
            } else {
                adapter.notifyDataSetChanged()
            }

        }
    }
}
