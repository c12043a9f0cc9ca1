/*
 * Dismiss listener whose callback does nothing, whatever dialog, or null, is passed.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.DialogInterface

class ShowFileUpDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }

}
