/*
 * Reacts to DownLoadManager outcomes for a download started by GetDownFileConsumer, reaching the
 * activity, progress bar, text view and dialog through that consumer.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

class GetDownFileStatusListener(private val consumer: GetDownFileConsumer) :
    DownLoadManager.OnDownStatusListen {
    override fun onSuccess(path: String?) {
        // On success, 360 is stored in the activity and then read back into the bar, so both
        // values agree.
        consumer.activity.setProgressNumber(360)
        consumer.progressBar.progress = consumer.activity.getProgressNumber()
        consumer.activity.cancelDisposable(consumer.activity.getDownDisposable())
        consumer.textView.text = "下载完成"
        MyToastUtils.showToast("下载成功!")
        // The downloaded result then opens in ConvertSuccessActivity.
        consumer.activity.gotoSuccess(path)
    }

    override fun onError(e: Throwable) {
        // On error, the dialog closes and the exception text is appended to the toast.
        consumer.dialog?.dismiss()
        consumer.activity.cancelDisposable(consumer.activity.getDownDisposable())
        MyToastUtils.showToast("下载失败!" + e.toString())
    }
}
