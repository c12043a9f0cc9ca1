/*
 * Reacts to the quality radio button changing: on a user check it saves the bean's code to
 * data_quality, makes that row the only checked bean in zhiliangList, then refreshes the list now
 * or after the current layout pass.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.CompoundButton
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageZhiliangCheckListener(private val adapter: CadToImageZhiliangAdapter, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // isPressed is true only while the user touches the button, so programmatic changes such
        // as convert setting isChecked on a recycled row are ignored, and unchecks (isChecked false) are
        // ignored too.
        if (buttonView!!.isPressed && isChecked) {
            val activity = adapter.activity
            activity.data_quality = bean!!.code
            adapter.zhiliangList.forEachIndexed { index, bean ->
                bean.setCheck(index == holder?.layoutPosition)
            }
            // A direct call during layout would throw, so the refresh is deferred with post until
            // RecyclerView finishes.
            if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.isComputingLayout
                    ?: throw NullPointerException()) {
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.post(CadToImageZhiliangCheckRunnable(adapter))
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }

}
