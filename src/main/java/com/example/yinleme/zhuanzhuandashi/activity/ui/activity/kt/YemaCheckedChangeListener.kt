/*
 * Listens on each split-type item. When the user presses an item into the checked state, it writes
 * the item's code to the activity's page_type and marks only that row checked in the shared list.
 * It then refreshes the adapter, or posts the refresh while the RecyclerView is computing layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import kotlin.jvm.internal.Ref

/**
 *pdf页码类型选中监听
 */
class YemaCheckedChangeListener(private val adapter: YemaAdapter, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
        // isPressed skips check changes made in code, for example while rows are rebinding, so a
        // refresh does not trigger this listener again.
        if (compoundButton.isPressed && b) {
            //选中
            adapter.activity.page_type = bean!!.code
            //修改list
            for ((index, item) in adapter.yemianList.element.withIndex()) {
                // A null holder leaves every item unchecked.
                item.check = holder != null && index == holder.getLayoutPosition()
            }
            val activity = adapter.activity
            val adapterT = Ref.ObjectRef<YemaAdapter>()
            adapterT.element = adapter
            // Calling notifyDataSetChanged during layout throws an IllegalStateException, so the
            // refresh is deferred with post.
            if (activity.findViewById<RecyclerView>(R.id.activity_pdf_split_rv).isComputingLayout) {
                activity.findViewById<RecyclerView>(R.id.activity_pdf_split_rv)?.post(YemaRefreshRunnable(adapterT))
            } else {
                adapterT.element.notifyDataSetChanged()
            }
        }
    }
}
