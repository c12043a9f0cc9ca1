/*
 * Callback that a view implements to receive the result of saving an email.
 */
package com.norritro.xixijinrong.activity.view.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

interface EmailView {

    fun saveEmail(basebean: BaseSocketBean?)
}
