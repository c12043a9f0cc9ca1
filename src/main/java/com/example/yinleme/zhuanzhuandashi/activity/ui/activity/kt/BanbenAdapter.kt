package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class BanbenAdapter(
        private val activity: CadToImageActivity,
        layoutResId : Int,data : List<GuGeTypeBean> )
    : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(layoutResId,data) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,item?.name)
        val mCheck: RadioButton?= helper?.getView(R.id.item_guge_list_check)
        mCheck?.isChecked = item?.isCheck!!
        mCheck?.setOnCheckedChangeListener { compoundButton, isCheck ->
            if (compoundButton.isPressed&&isCheck){
                activity.data_version = item?.code!!
                for ((iv,itemIv) in activity.list.withIndex()){ itemIv.isCheck = iv == helper?.layoutPosition }
                // notifying while the RecyclerView is laying out is not allowed, so defer it
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!){
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post { this.notifyDataSetChanged() }
                }else{ this.notifyDataSetChanged() }
            }
        }
        helper?.itemView?.setOnClickListener {
            if (!item!!.isCheck){
                activity.data_version = item?.code!!
                for ((iv,itemIv) in activity.list.withIndex()){ itemIv.isCheck = iv == helper?.layoutPosition }
                if (activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.isComputingLayout!!){
                    activity.findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv)?.post { this.notifyDataSetChanged() }
                }else{ this.notifyDataSetChanged() }
            }
        }

    }

}
