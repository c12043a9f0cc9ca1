/*
 * Shows each FilesPaiXuBean's name in item_files_type_list_text and gives the row a
 * FilesFragmentSortClickListener built from this adapter, the item and the holder.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

/**
 * paiXuList is held as a separate property, while convert reads only the item passed in.
 */
class FilesFragmentPaixuAdapter(val fragment: FilesFragment, val paiXuList: MutableList<FilesPaiXuBean>, layoutResId: Int, data: MutableList<FilesPaiXuBean>?) : BaseQuickAdapter<FilesPaiXuBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder?, item: FilesPaiXuBean?) {
        holder?.setText(R.id.item_files_type_list_text,item?.name)
        // A new listener is set on every bind, so a recycled row always points at its current
        // item.
        holder?.itemView?.setOnClickListener(FilesFragmentSortClickListener(this,item,holder))
    }
}
