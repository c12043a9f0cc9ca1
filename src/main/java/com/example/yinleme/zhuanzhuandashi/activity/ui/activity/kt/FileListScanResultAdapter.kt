/*
 * Binds each FileInForBean to a list row showing name, origin, formatted time, size and a
 * thumbnail, and turns a row click into navigation driven by the hosting FileListActivity's
 * isMerge flag and type string. In merge mode the chosen path is handed back to the caller as an
 * activity result. Otherwise a chain of type comparisons picks a target screen and passes it the
 * bean (as JSON) or its path, plus an empty password and the activity title. For PDF-backed flows,
 * activity.InsertImageDOM is called first, and an exception whose message contains "password"
 * opens the password dialog instead of navigating.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference

// File list adapter; a click opens the screen that matches the activity's type
class FileListScanResultAdapter(
    private val activity: FileListActivity,
    private val list: AtomicReference<MutableList<FileInForBean>?>, layout: Int,
    rows: MutableList<FileInForBean>?
) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(
        layout,
        rows
    ) {
    /**
     * Runs for every bound row; the row's views and its click listener are set again each time, so
     * a recycled row always reflects the bean it currently holds.
     */
    override fun convert(viewHolder: BaseViewHolder?, data: FileInForBean?) {
        viewHolder?.setText(R.id.item_files_list3_name, data?.name)
        viewHolder?.setText(R.id.item_files_list3_laizi, "来自：${data?.origin}")

        // The pattern gives a four-digit year, month and day separated by slashes, then a 24-hour
        // hour and minute; the formatter is rebuilt for each row.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // Requires data.time to be non-null; the non-null assertion throws otherwise.
        viewHolder?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(data?.time!!, format))

        // Requires data.size to be non-null; MyUtils.FormetFileSize turns the raw size into the
        // display text.
        val size = MyUtils.FormetFileSize(data?.size!!)
        viewHolder?.setText(R.id.item_files_list3_size, size)

        val image = viewHolder?.getView<ImageView>(R.id.item_files_list3_image)
        // A bean flagged ispwd gets the fixed pwdpdf icon instead of a type-based image; both
        // branches fall back to the weizhi drawable.
        if (data?.ispwd == true) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, image, R.drawable.weizhi)
        } else {
            // The thumbnail is chosen from the file type that MyUtils.getFileType derives from the
            // path.
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(activity,MyUtils.getFileType(data?.path),1), image, R.drawable.weizhi)
        }

        // The listener captures this row's data, so a click always acts on the bean bound in this
        // pass.
        viewHolder?.itemView?.setOnClickListener {
            // Merge mode skips every type branch below and returns the file to the screen that
            // launched this activity.
            if (activity.isMerge) {
                try {
                    // InsertImageDOM runs before the result is set, so if it throws, no result is
                    // set and the activity stays open.
                    activity.InsertImageDOM(data?.path, "")
                    val intent = Intent()
                    intent.putExtra("path", data?.path)
                    intent.putExtra("pwd", "")
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                } catch (e: Exception) {
                    // Only an exception message containing "password" leads to the password dialog
                    // with this bean; any other failure, including a null message (which becomes
                    // the text "null"), shows the generic toast.
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(data)
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            } else {
                // In the reader flow, only PDFs go through the InsertImageDOM check; every other
                // file type opens TbsWebviewActivity directly.
                if(activity.type == "fileread"){
                    // The comparison is case-insensitive on the type: a type of "pdf" becomes
                    // "PDF" and matches.
                    if (MyUtils.getFileType(data?.path).toUpperCase().contains("PDF")) {
                        try {
                            activity.InsertImageDOM(data?.path, "")
                            var intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", data?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(data)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }
                    } else {
                        var intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", data?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    }


                }else if(activity.type == "pdftoimage" || activity.type == "pdfgetimage" || activity.type == "pdfrotate"){
                    try {
                        activity.InsertImageDOM(data?.path, "")
                        var intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(data))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(data)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                }else if (activity.type == "wordtoimage" || activity.type == "ppttoimage" || activity.type == "exceltoimage") {
                    var intent = Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(data))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                }else if (activity.type == "pdfcompress"){
                    try {
                        activity.InsertImageDOM(data?.path, "")
                        var intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(data))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(data)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                }else if (activity.type == "videocompress" || activity.type == "wordcompress" || activity.type == "pptcompress"){
                    var intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(data))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                } else if (activity.type == "pdfchaifen"){
                    try {
                        activity.InsertImageDOM(data?.path, "")
                        var intent = Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(data))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(data)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                }else if (activity.type == "pdfdecode"){
                    try {
                        activity.InsertImageDOM(data?.path, "")
                        activity.showHintDialog()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(data)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                }else if (activity.type == "cadtoimage" || activity.type == "cadbanben"){
                    val intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(data))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    if (MyUtils.getFileType(data?.path).toUpperCase().contains("PDF")) {
                        try {
                            activity.InsertImageDOM(data?.path, "")
                            var intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(data))
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(data)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }

                    } else {
                        // Non-PDF files reach PdfToWordActivity with the same extras but without
                        // the InsertImageDOM check.
                        var intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(data))
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
            }
        }
    }

}
