/*
 * Handles a tap on a file-type option. It shows the chosen label in the fragment's type view, sets
 * file_type, closes the popup and reloads the list from page one.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R

class FilesFragmentTypeClickListener(private val adapter: FilesFragmentLeiXingAdapter, private val text: String?, private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.fragment.view!!.findViewById<TextView>(R.id.fragment_files_type).text = text
        // The row position must match the order of typeCodeList to pick the right code.
        adapter.fragment.file_type = adapter.fragment.typeCodeList[holder?.layoutPosition!!]
        adapter.fragment.leixingPop?.dismiss()
        adapter.fragment.page = 1
        adapter.fragment.isLoadMore = false
        adapter.fragment.showDialog()
        adapter.fragment.getList()
    }
}
