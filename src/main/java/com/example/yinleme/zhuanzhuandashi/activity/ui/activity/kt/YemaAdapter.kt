package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioButton

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean

import kotlin.jvm.internal.Ref

class YemaAdapter(val activity: PdfSplitActivity,val yemianList:Ref.ObjectRef<MutableList<GuGeTypeBean>>,layoutResId: Int, data: MutableList<GuGeTypeBean>?) :
        BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: GuGeTypeBean?) {
        helper?.setText(R.id.item_guge_list_text,item?.name)
        val checkView = helper?.getView<RadioButton>(R.id.item_guge_list_check)
        checkView?.isChecked = item?.isCheck!!
        //1.给单选按钮设置监听
        checkView?.setOnCheckedChangeListener(YemaCheckedChangeListener(this,item,helper))
        //3.给父类控件设置点击事件，处理单选文本以外的点击事件处理
        helper?.itemView?.setOnClickListener(PdfSplitItemClickListener(this,item,helper))
    }

}
