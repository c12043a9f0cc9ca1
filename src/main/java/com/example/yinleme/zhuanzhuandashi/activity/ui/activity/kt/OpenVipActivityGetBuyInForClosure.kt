package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean

import io.reactivex.functions.Function

// Replaces a failed request with an empty bean
internal object OpenVipActivityGetBuyInForClosure : Function<Throwable, BuyPackBean> {
    override fun apply(throwable: Throwable): BuyPackBean {
        return BuyPackBean()
    }
}
