/*
 * Socket response bean carrying the bound user id and the reply user id.
 */
package com.norritro.xixijinrong.bean.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

data class BindSocketIdBeanKT(var data: DataBean? = null): BaseSocketBean() {

    data class DataBean(var binduid: String?, var reply_uid: String?)
}
