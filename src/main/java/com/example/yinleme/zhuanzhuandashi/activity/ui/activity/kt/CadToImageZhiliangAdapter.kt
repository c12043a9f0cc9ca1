/*
 * Binds quality option rows: each gets its name text, a radio state taken from isCheck, and new
 * check and click listeners on every bind, since recycled views keep listeners from their previous
 * item.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

class CadToImageZhiliangAdapter(val activity: CadToImageActivity, val zhiliangList: MutableList<GuGeTypeBean>, layoutResId: Int, data: MutableList<GuGeTypeBean>?) : BaseQuickAdapter<GuGeTypeBean, BaseViewHolder>(layoutResId, data){

    override fun convert(holder: BaseViewHolder?, bean: GuGeTypeBean?) {
        holder?.setText(R.id.item_guge_list_text, bean?.name)
        val radioButton = holder?.getView<RadioButton>(R.id.item_guge_list_check)
        // bean must be non-null or this throws; zhiliangList must follow the adapter's row order
        // because both listeners index it by layoutPosition.
        radioButton?.isChecked = bean?.isCheck ?: throw NullPointerException()
        radioButton?.setOnCheckedChangeListener(CadToImageZhiliangCheckListener(this, bean, holder))
        holder?.itemView?.setOnClickListener(CadToImageZhiliangClickListener(this, bean, holder))

    }
}
