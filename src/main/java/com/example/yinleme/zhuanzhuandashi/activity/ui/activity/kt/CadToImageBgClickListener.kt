/*
 * Handles a tap on a background row: it stores the row's code as the activity's color_value, marks
 * only that row checked in beijingList, and refreshes the list.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageBgClickListener(private val adapter: CadToImageBgAdapter, private val bean: GuGeTypeBean?, private val holder: BaseViewHolder?) : View.OnClickListener{

    override fun onClick(it: View?) {
        // Tapping the row that is already checked does nothing, so no redundant refresh happens.
        if(!(bean!!.isCheck)){
            val activity = adapter.activity
            activity.color_value = bean.code

            // Selection is by position, so beijingList must match the adapter's row order; tapping
            // position 1 of three rows gives false, true, false, and a null holder clears all
            // three.
            adapter.beijingList.forEachIndexed { index, s ->
                s.setCheck(index == holder?.layoutPosition)
            }
            // RecyclerView rejects notifyDataSetChanged while it is computing a layout, so in that
            // case the refresh is posted to run afterwards.
            if(activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.isComputingLayout ?: throw NullPointerException()){
                activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv)?.post(CadToImageBgRunnable(adapter))
            }else{
                adapter.notifyDataSetChanged()
            }
        }
    }

}
