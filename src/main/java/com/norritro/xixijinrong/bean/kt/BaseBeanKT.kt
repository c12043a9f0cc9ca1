/*
 * Base response holding a status code and a message, with a fallback message.
 */
package com.norritro.xixijinrong.bean.kt

open class BaseBeanKT {
    var code: Int = -1
    var msg: String? = "服务异常!"

    fun getToastMsg(): String? = if (msg.isNullOrBlank()) "服务异常!" else msg
}
