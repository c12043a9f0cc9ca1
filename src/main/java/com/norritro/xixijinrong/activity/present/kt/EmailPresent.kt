/*
 * Presenter on BasePresent that keeps its EmailView and takes an email string in saveEmail.
 */
package com.norritro.xixijinrong.activity.present.kt

import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.norritro.xixijinrong.activity.view.kt.EmailView

class EmailPresent(private val emailView: EmailView) : BasePresent() {
    fun saveEmail(email: String) {
    }
}
