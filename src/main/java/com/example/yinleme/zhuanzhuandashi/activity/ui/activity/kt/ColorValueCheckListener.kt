/*
 * On a user tap that checks a color option, records the item's code as the activity's color_value,
 * marks only the tapped row as checked in the adapter's list, and refreshes the adapter.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton

import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class ColorValueCheckListener internal constructor(
        private val adapter: ColorValueAdapter,
        private val item: GuGeTypeBean?,
        private val helper: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed restricts this to real taps, so setChecked calls made while binding rows don't
        // re-run it.
        if (buttonView.isPressed && isChecked){
            adapter.activity.color_value = item?.code!!
            // Only the entry at the holder's layout position ends up checked; with no holder, none
            // is.
            adapter.beijingList.get()!!.forEachIndexed { index, geShiBean ->
                geShiBean.isCheck = helper != null && index == helper.layoutPosition
            }
            // Notifying during a layout pass throws, so the refresh is posted to run afterwards.
            if (adapter.activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.isComputingLayout!!) {
                adapter.activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.post { adapter.notifyDataSetChanged() }
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }
}
