/*
 * An RxJava error fallback that turns any Throwable into a freshly constructed default MyBean.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.MyBean

import io.reactivex.functions.Function

object MyFragmentGetInforClosure:Function<Throwable, MyBean> {
    override fun apply(throwable: Throwable): MyBean {
        return MyBean()
    }
}
