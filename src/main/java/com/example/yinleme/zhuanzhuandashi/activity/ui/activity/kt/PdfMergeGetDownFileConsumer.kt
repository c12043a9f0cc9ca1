package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.functions.Consumer

class PdfMergeGetDownFileConsumer (private val activity: PdfMergeActivity):Consumer<DownFileInForBean>{
    override fun accept(downFileInForBean: DownFileInForBean?) {
        if (null != downFileInForBean){
            if (null != downFileInForBean.data){
                if (downFileInForBean.data.fileurl.isNotEmpty()){
                    val savePath = App.APP_DOWN_PATH + MyUtils.getUrlFileName(downFileInForBean.data.fileurl)
                    DownLoadManager.getInstance().startDown(savePath, downFileInForBean.data.fileurl)
                    DownLoadManager.getInstance().setOnDownStatusListen(object : DownLoadManager.OnDownStatusListen{
                        override fun onSuccess(path: String?) { //下载完成
                            activity.dismissDialog()
                            val intent = Intent(activity, ConvertSuccessActivity::class.java)
                            intent.putExtra("path", path)
                            intent.putExtra("title", "PDF合并")
                            intent.putExtra("down", downFileInForBean.data.downloadurl)
                            intent.putExtra("filekey", downFileInForBean.data.file_key)
                            activity.startActivity(intent)
                            activity.finish()
                        }

                        override fun onError(e: Throwable) { //下载异常
                            activity.dismissDialog()
                            MyToastUtils.showToast("下载失败!"+e.toString())
                        }

                    })
                }else{
                    activity.dismissDialog()
                    MyToastUtils.showToast("下载失败!")
                }
            }else{
                activity.dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
        }else{
            activity.dismissDialog()
            MyToastUtils.showToast("服务异常!")
        }
    }

}
