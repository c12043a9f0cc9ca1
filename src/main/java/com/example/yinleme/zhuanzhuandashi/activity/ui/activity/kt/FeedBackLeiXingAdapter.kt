/*
 * Shows each feedback type string in a list row. Tapping a row writes that label into the
 * activity's type text view, sets activity.type from typeCodeList at the row's position, and
 * dismisses typePop.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R

class FeedBackLeiXingAdapter(private val activity:FeedBackActivity,layoutResId: Int, data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.item_files_type_list_text,item)
        helper?.itemView?.setOnClickListener {
            activity.findViewById<TextView>(R.id.factivity_feed_back_type).text = item
            // The row position indexes typeCodeList directly, so that list must match the
            // adapter's data in order and be at least as long, or this throws.
            activity.type = activity.typeCodeList[helper.layoutPosition]
            activity.typePop?.dismiss()
            
        }
    }
}
