/*
 * Success callback for the read; accept receives the BaseSocketBean and takes no action with it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import io.reactivex.functions.Consumer

object ConvertSuccessReadFileSuccessConsumer : Consumer<BaseSocketBean>{
    override fun accept(t: BaseSocketBean) {
        //读取成功
    }

}
