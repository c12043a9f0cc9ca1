/*
 * Stateless singleton, so one instance serves every view; a click asks PhoneManager to call the
 * fixed support number.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.view.View
import com.example.yinleme.zhuanzhuandashi.manager.PhoneManager

object CustomerServicePhoneClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        PhoneManager.getInstance().callPhone("01000000000")
    }

}
