/*
 * Handles a tap on a sort option in the sort popup. It flips the order direction, records the
 * chosen sort field, redraws the option list, closes the popup and reloads the file list from page
 * one.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.bean.FilesPaiXuBean

class FilesFragmentSortClickListener(private val adapter: FilesFragmentPaixuAdapter, private val bean: FilesPaiXuBean?, private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(view: View) {
        // Direction cycles: an empty dec becomes desc, desc becomes asc, and any other value (such
        // as asc) becomes desc.
        if (bean?.dec == ""){
            adapter.fragment.orderway = "desc"
        }else if (bean?.dec == "desc"){
            adapter.fragment.orderway = "asc"
        }else {
            adapter.fragment.orderway = "desc"
        }
        // The row position indexes both paixuCodeList and paiXuList, so both lists must be in the
        // same order.
        adapter.fragment.orderby = adapter.fragment.paixuCodeList[holder?.layoutPosition!!]
        adapter.paiXuList[holder?.layoutPosition!!].dec = adapter.fragment.orderway
        adapter.notifyDataSetChanged()
        adapter.fragment.paixuPop?.dismiss()
        adapter.fragment.page = 1
        adapter.fragment.isLoadMore = false
        adapter.fragment.showDialog()
        adapter.fragment.getList()
    }
}
