package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.RadioGroup

/**
 * @Project   ZhuanZhuanDaShi
 * @Package   com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt
 * Description ：PdfSplitActivity中的单选框组监听，空实现
 */
object BottomRadioCheckListener : RadioGroup.OnCheckedChangeListener{
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

    }

}
