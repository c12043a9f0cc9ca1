/*
 * Binds background option rows: each row shows its bean's name and check flag, and gets fresh
 * check and click listeners holding that bean and holder, which update beijingList so exactly one
 * option stays selected.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageBgAdapter(val activity: CadToImageActivity, val beijingList: MutableList<GuGeTypeBean>, layoutResId: Int, data: MutableList<GuGeTypeBean>?) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(layoutResId, data){

    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
        holder?.setText(R.id.item_guge_list_text, bean?.name)
        val radioButton = holder?.getView<RadioButton>(R.id.item_guge_list_check)
        // A null bean throws here; the state is set before the new listener is attached, so a
        // recycled row's old listener still sees this change.
        radioButton?.isChecked = bean?.isCheck ?: throw NullPointerException()
        radioButton?.setOnCheckedChangeListener(CadToImageBgCheckListener(this, bean, holder))
        holder?.itemView?.setOnClickListener(CadToImageBgClickListener(this, bean, holder))
    }
}
