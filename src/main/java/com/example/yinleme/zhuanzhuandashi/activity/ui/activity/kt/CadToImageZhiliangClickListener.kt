/*
 * Handles a tap anywhere on a quality row, doing what the check listener does: store the code in
 * data_quality, select only this row, refresh the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageZhiliangClickListener(private val adapter: CadToImageZhiliangAdapter, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : View.OnClickListener{

    override fun onClick(it: View?) {
        // An already-selected row is skipped.
        if(!(bean!!.isCheck)) {
            val activity = adapter.activity
            activity.data_quality = bean.code

            // Tapping row 0 of two yields true, false; a null holder leaves every bean unchecked.
            adapter.zhiliangList.forEachIndexed { index, s ->
                s.setCheck(index == holder?.layoutPosition)
            }
            // During layout a direct refresh would throw, so it is posted to the RecyclerView
            // instead.
            if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.isComputingLayout
                    ?: throw NullPointerException()) {
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv)?.post(CadToImageZhiliangClickRunnable(adapter))
            } else {
                adapter.notifyDataSetChanged()
            }
        }
    }
}
