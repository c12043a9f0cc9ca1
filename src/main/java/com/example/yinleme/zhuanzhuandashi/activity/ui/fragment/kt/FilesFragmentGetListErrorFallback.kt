/*
 * Supplies an empty FilesListBean in place of any error, so a failed list request still emits a
 * value.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean

import io.reactivex.functions.Function

internal object FilesFragmentGetListErrorFallback : Function<Throwable, FilesListBean> {
    override fun apply(throwable: Throwable): FilesListBean {
        return FilesListBean()
    }
}
