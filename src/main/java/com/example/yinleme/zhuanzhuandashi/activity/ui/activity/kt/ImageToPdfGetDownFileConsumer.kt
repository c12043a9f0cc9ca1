/*
 * Handles the download-info response for ImageToPdfActivity. When the bean, its data and a
 * non-empty fileurl are all present, it downloads the file into App.APP_DOWN_PATH; on download
 * success it opens ConvertSuccessActivity and finishes the activity. Every other outcome (a null
 * bean, null data, an empty URL or a download error) dismisses the activity's dialog and shows a
 * toast, so the dialog is closed on each path.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.functions.Consumer

class ImageToPdfGetDownFileConsumer(private val activity: ImageToPdfActivity) : Consumer<DownFileInForBean?> {
    override fun accept(downFileInForBean: DownFileInForBean?) {
        if (downFileInForBean != null) {
            if (downFileInForBean.data != null) {
                if (downFileInForBean.data.fileurl.isNotEmpty()) {
                    // The local path joins App.APP_DOWN_PATH with the file name MyUtils takes from
                    // the URL, so the same URL always maps to the same local path.
                    val savePath = App.APP_DOWN_PATH + MyUtils.getUrlFileName(downFileInForBean.data.fileurl)
                    DownLoadManager.getInstance().startDown(savePath, downFileInForBean.data.fileurl)
                    DownLoadManager.getInstance()
                            .setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen {
                                override fun onSuccess(path: String?) {
                                    activity.dismissDialog()

                                    val intent = Intent(activity, ConvertSuccessActivity::class.java)
                                    intent.putExtra("path", path)
                                    intent.putExtra("title", "图片转PDF")
                                    // Along with the local path, the server's downloadurl and
                                    // file_key are passed on to ConvertSuccessActivity.
                                    intent.putExtra("down", downFileInForBean.data.downloadurl)
                                    intent.putExtra("filekey", downFileInForBean.data.file_key)

                                    activity.startActivity(intent)
                                    // Finishing removes this screen from the back stack, so going
                                    // back from the success screen does not return here.
                                    activity.finish()
                                }

                                override fun onError(e: Throwable) {
                                    activity.dismissDialog()

                                    MyToastUtils.showToast("下载失败!$e")
                                }

                            })
                } else {
                    activity.dismissDialog()

                    MyToastUtils.showToast("下载失败!")
                }
            } else {
                activity.dismissDialog()

                MyToastUtils.showToast("服务异常!")
            }
        } else {
            activity.dismissDialog()

            MyToastUtils.showToast("服务异常!")
        }
    }
}
