package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import java.util.concurrent.atomic.AtomicReference

class GeShiAdapter(
        private val activity:CadToImageActivity,
        private val shuchuList:AtomicReference<List<GuGeTypeBean>?>,
        layoutResId: Int,
        data: List<GuGeTypeBean>) :
        BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,item?.name)
        val checked =helper?.getView<RadioButton>(R.id.item_guge_list_check)
        checked?.isChecked = item?.isCheck!!
        checked?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && isChecked){
                activity.data_format = item?.code!!
                shuchuList.get()!!.forEachIndexed { index, geShiBean ->
                    geShiBean.isCheck = helper != null && index == helper.layoutPosition
                }
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post(GeShiRefreshRunnable(this))
                } else {
                    this.notifyDataSetChanged()
                }
            }
        }
        helper?.itemView?.setOnClickListener {
            if (!item!!.isCheck){
                activity.data_format = item.code
                shuchuList.get()!!.forEachIndexed { index, geShiBean ->
                    geShiBean.isCheck = helper != null && index == helper.layoutPosition
                }
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.isComputingLayout!!) {
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv)?.post { this.notifyDataSetChanged() }
                } else {
                    this.notifyDataSetChanged()
                }
            }
        }
    }

}
