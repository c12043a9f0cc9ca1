/*
 * Clips a view to a rounded rectangle over its full bounds, with a 7dp corner radius converted to
 * pixels.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.graphics.Outline
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider

import com.blankj.utilcode.util.ConvertUtils

/**
 * 给View添加圆角的类
 */
class BannerOutlineProvider internal constructor():ViewOutlineProvider(){
    override fun getOutline(view: View, outline: Outline?) {
        // Below Lollipop or with a null outline, nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && outline != null){
            outline.setRoundRect(0,0, view.width, view.height, ConvertUtils.dp2px(7f).toFloat())
        }
    }

}
