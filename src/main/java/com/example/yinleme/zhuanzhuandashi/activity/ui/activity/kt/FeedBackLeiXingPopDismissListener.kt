/*
 * Popup dismiss listener that does nothing: onDismiss returns immediately without touching any
 * state.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.widget.PopupWindow

/**反馈类型popwindow消失事件*/
internal object FeedBackLeiXingPopDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        return
    }
}
