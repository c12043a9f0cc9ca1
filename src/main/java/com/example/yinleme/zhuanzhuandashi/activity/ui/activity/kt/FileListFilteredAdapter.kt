/*
 * Binds each FileInForBean row of a file list to its name, origin, time, size and icon, and on tap
 * routes the file according to the mode of the hosting FileListActivity. The click handler checks
 * activity.isMerge first, then compares activity.type against fixed strings in order. Many
 * branches call activity.InsertImageDOM(path, "") before starting the next screen, so an exception
 * there stops the hand-off: if its message contains "password" the activity's password dialog
 * opens, otherwise a failure toast shows. Target screens get the item as "path" or as Gson JSON
 * under "data", an empty password and the activity title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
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

/**
 * Keeps the activity reference so the click handler can read its isMerge, type and title and call
 * its dialogs, result and finish methods; the rows shown are the data handed to BaseQuickAdapter.
 */
class FileListFilteredAdapter(private val activity: FileListActivity,
                      private val list: List<FileInForBean>?,
                      layoutResId: Int, data: List<FileInForBean>?) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layoutResId, data) {


    /**
     * Runs for every row bind; each setText is guarded on helper, so a null helper leaves the row
     * untouched.
     */
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        if (helper != null) helper.setText(R.id.item_files_list3_name, item?.name)    //文件名
        if (helper != null) helper.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)  //来自
        // The pattern gives year/month/day plus 24-hour hours and minutes with no seconds; a new
        // formatter is built on every bind.
        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // The !! means a FileInForBean with a null time throws NullPointerException during
        // binding, so time must always be set.
        if (helper != null) helper.setText(R.id.item_files_list3_time, formatter.let { TimeUtils.millis2String(item?.time!!, it) }) //时间戳
        //文件大小
        var filesize = MyUtils.FormetFileSize(item?.size!!)
        if (helper != null) helper.setText(R.id.item_files_list3_size, filesize)
        //文件图片
        var itemImage = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-flagged files always get the pwdpdf drawable whatever their type; only
        // unflagged files look up an icon by file type.
        if (item?.isIspwd == true) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, itemImage, R.drawable.weizhi)
        } else {
            // The icon comes from FilesImageManager, keyed by the type MyUtils derives from the
            // path, with the constant 1 as the third argument.
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(item?.path), 1), itemImage, R.drawable.weizhi)

        }
        // A new listener is set on every bind and replaces the old one, so a recycled row view
        // always acts on the item it currently shows.
        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Merge mode takes precedence over every type value: after the probe succeeds the
                // path and an empty "pwd" go back to the caller as RESULT_OK and the list closes.
                if (activity.isMerge) {
                    try {
                        activity.InsertImageDOM(item?.path, "")
                        val intent = Intent()
                        intent.putExtra("path", item?.path)
                        intent.putExtra("pwd", "")
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                    } catch (e: Exception) {
                        // A null message becomes the text "null" through toString, which has no
                        // "password" in it, so that case falls to the toast.
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type.equals("fileread")) {
                    // In read mode only PDFs are probed with InsertImageDOM; any other type opens
                    // straight in TbsWebviewActivity without a probe.
                    if (MyUtils.getFileType(item?.path).toUpperCase().contains("PDF")) {
                        try {
                            activity.InsertImageDOM(item?.path, "")
                            var intent = Intent(activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", item?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }

                    } else {
                        var intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", item?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    }

                } else if (activity.type.equals("pdftoimage") || activity.type.equals("pdfgetimage") || activity.type.equals("pdfrotate")) {
                    //pdf转图片
                    try {
                        activity.InsertImageDOM(item?.path, "")
                        var intent = Intent(activity, PdfToImageActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item));
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()

                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }


                } else if (activity.type.equals("wordtoimage") || activity.type.equals("ppttoimage") || activity.type.equals("exceltoimage")) {
                    //文档转图片
                    var intent = Intent(activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item));
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()

                } else if (activity.type.equals("pdfcompress")) {
                    //pdf压缩
                    try {
                        activity.InsertImageDOM(item?.path, "")
                        var intent = Intent(activity, PdfCompressActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item));
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }
                } else if (activity.type.equals("videocompress") || activity.type.equals("wordcompress") || activity.type.equals("pptcompress")) {
                    //其他压缩
                    var intent = Intent(activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item));
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()

                } else if (activity.type.equals("pdfchaifen")) {
                    //pdf拆分
                    try {
                        activity.InsertImageDOM(item?.path, "")
                        var intent = Intent(activity, PdfSplitActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item));
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }

                } else if (activity.type.equals("pdfdecode")) {
                    try {
                        activity.InsertImageDOM(item?.path, "")
                        activity.showHintDialog()

                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("文件打开失败!")
                    }

                } else if (activity.type.equals("cadtoimage") || activity.type.equals("cadbanben")) {
                    //cad转图片
                    var intent = Intent(activity, CadToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item));
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)

                } else {
                    if (MyUtils.getFileType(item?.path).toUpperCase().contains("PDF")) {
                        try {
                            activity.InsertImageDOM(item?.path, "")
                            var intent = Intent(activity, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(item));
                            intent.putExtra("password", "")
                            intent.putExtra("title", activity.title)
                            activity.startActivity(intent)
                            activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                activity.showPwdDialog(item)
                            } else MyToastUtils.showToast("文件打开失败!")
                        }


                    } else {
                        var intent = Intent(activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item));
                        intent.putExtra("password", "")
                        intent.putExtra("title", activity.title)
                        activity.startActivity(intent)
                        activity.finish()
                    }

                }
            }

        })
    }


}
