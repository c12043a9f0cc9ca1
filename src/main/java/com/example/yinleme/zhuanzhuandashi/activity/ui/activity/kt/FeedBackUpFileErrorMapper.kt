/*
 * Maps any Throwable to a new default UpFileBean, so an RxJava stream continues with an empty
 * result.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean

import io.reactivex.functions.Function

/**上传文件表单失败后处理置空*/
internal object FeedBackUpFileErrorMapper : Function<Throwable, UpFileBean> {
    override fun apply(throwable: Throwable): UpFileBean {
        return UpFileBean()
    }
}
