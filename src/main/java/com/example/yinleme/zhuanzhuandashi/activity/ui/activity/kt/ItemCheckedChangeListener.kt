/*
 * Check-box listener that copies a user's tap into the bound item's isIscheck flag.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.CompoundButton
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

class ItemCheckedChangeListener(var item:FilesListBean.Data.mData?) :CompoundButton.OnCheckedChangeListener{
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed is false for programmatic setChecked calls, so binding never writes back.
        if (buttonView.isPressed) {
            item?.let { item?.isIscheck = isChecked }
        }
    }
}
