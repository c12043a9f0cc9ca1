/*
 * Maps any Throwable to a fresh BannerBean as an RxJava Function, discarding the error's details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean
import io.reactivex.functions.Function

object HomePageFragmentGetBannerErrorFallback : Function<Throwable, BannerBean> {
    override fun apply(throwable: Throwable): BannerBean {
        return BannerBean()
    }
}
