/*
 * Reacts to the background radio button changing: on a user check it saves the bean's code to
 * color_value, makes that row the only checked bean in beijingList, then refreshes the list now
 * or after the current layout pass.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageBgCheckListener(private val adapter: CadToImageBgAdapter, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.isPressed && isChecked) {
            val activity = adapter.activity
            activity.color_value = bean!!.code
            adapter.beijingList.forEachIndexed { index, bean ->
                bean.setCheck(index == holder?.layoutPosition)
            }
            if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.isComputingLayout
                    ?: throw NullPointerException()) {
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.post(CadToImageBgRunnable(adapter))
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

}
