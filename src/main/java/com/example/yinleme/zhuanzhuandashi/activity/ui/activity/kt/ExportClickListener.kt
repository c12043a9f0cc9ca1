/*
 * Exports the images checked in the preview activity: a background thread copies each checked
 * image into the save folder, asks the media scanner to index the copy, and deletes every listed
 * image file. When the loop ends it posts what = 3 to the activity's handler, so UI work happens
 * on the handler's side and not on this thread.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.io.File

internal class ExportClickListener(private val activity: ImageYuLanActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // The slash before the base name is kept, so for /sdcard/doc/report.pdf this gives
        // "/report", and each copy is named <save path>/report_<index>.jpg.
        val oldFileName = activity.path.substring(activity.path.lastIndexOf("/"), activity.path.lastIndexOf("."))
        activity.showDialog()
        val text = activity.findViewById<TextView>(R.id.activity_image_yulan_daochu).text
        // The label carries the selected count, so a zero count means nothing is checked and the
        // just-shown dialog is closed again below.
        if (text != "导出图片（0）") {
            object : Thread() {
                override fun run() {
                    // Checked images are copied to the save folder; every temporary image is deleted afterwards
                    for ((i, imageYuLanBean) in activity.imageList.withIndex()) {
                        val file = File(imageYuLanBean.url)
                        if (imageYuLanBean.isIscheck()) {
                            // The list index, not a running count of checked items, goes into the
                            // name, so names can skip numbers (report_0, report_2).
                            val newFilePath = MyUtils.getSaveImagePath() + oldFileName + "_" + i + ".jpg"
                            FileUtils.copy(imageYuLanBean.url, newFilePath)
                            activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(newFilePath))))
                            file.delete()
                        } else {
                            file.delete()
                        }
                    }
                    // This thread only signals completion with what = 3; dismissing the dialog and
                    // any other UI change are left to the activity's handler.
                    val message = Message()
                    message.what = 3
                    activity.handler.sendMessage(message)
                }
            }.start()

        } else {
            activity.dismissDialog()
            MyToastUtils.showToast("没有选择文件!")
        }
    }
}
