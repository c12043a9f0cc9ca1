/*
 * Handles the download-info reply. When the reply carries data, it starts a download of
 * data.fileurl to App.APP_DOWN_PATH plus the file name MyUtils takes from that URL, then registers
 * a GetDownFileStatusListener to react to the outcome. Otherwise it cancels the activity's
 * download disposable, closes the optional dialog and shows a toast. The activity, views and
 * dialog are public fields so that the listener can update them once the download ends.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.widget.ProgressBar
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

class GetDownFileConsumer(
    val activity: PdfToWordActivity,
    val progressBar: ProgressBar,
    val textView: TextView,
    val dialog: AlertDialog?
) : io.reactivex.functions.Consumer<DownFileInForBean> {
    override fun accept(downFileInForBean: DownFileInForBean?) {
        if (downFileInForBean != null) {
            if (downFileInForBean.data != null) {
                DownLoadManager.getInstance()
                    .startDown(
                        App.APP_DOWN_PATH + MyUtils.getUrlFileName(downFileInForBean.data.fileurl),
                        downFileInForBean.data.fileurl
                    )

                DownLoadManager.getInstance().setOnDownStatusListen(GetDownFileStatusListener(this))
            } else {
                // This is the same teardown as the null-reply branch; only the toast text differs.
                activity.cancelDisposable(activity.getDownDisposable())
                dialog?.dismiss()
                MyToastUtils.showToast("下载失败!")
            }
        } else {
            activity.cancelDisposable(activity.getDownDisposable())
            dialog?.dismiss()
            MyToastUtils.showToast("服务异常!")
        }
    }
}
