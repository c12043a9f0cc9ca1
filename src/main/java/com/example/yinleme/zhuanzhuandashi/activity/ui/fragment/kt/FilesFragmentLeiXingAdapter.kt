/*
 * Puts each type-name string into item_files_type_list_text and gives the row a
 * FilesFragmentTypeClickListener built from this adapter, the item and the holder.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R

class FilesFragmentLeiXingAdapter(val fragment: FilesFragment, layoutResId: Int, data: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder?, item: String?) {
        holder?.setText(R.id.item_files_type_list_text,item)
        // Each bind sets a new listener, which replaces the previous one on a recycled row.
        holder?.itemView?.setOnClickListener(FilesFragmentTypeClickListener(this,item,holder))
    }
}
