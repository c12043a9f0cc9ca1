/*
 * Binds each FileInForBean to a list row showing its name, origin, minute-precision time, size and
 * an icon, then sets a click handler that routes the file by the state of the hosting
 * FileListActivity. The handler checks activity.isMerge first, then activity.type, and picks one
 * target: merge hands the path back as a result, and every other case starts a screen such as
 * TbsWebviewActivity, PdfToImageActivity, PdfCompressActivity, PdfSplitActivity,
 * CadToImageActivity or PdfToWordActivity, passing an empty password and the activity title, and
 * then finishes the list. Branches that handle PDFs first call activity.InsertImageDOM on the path
 * inside a try. An exception whose message contains "password" opens the password dialog for that
 * item; any other exception shows a failure toast, and no screen is started.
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

/**
 * activity supplies isMerge, type, title and the dialogs that the click handler uses. Rows come
 * from data, laid out with the layoutResId that is passed to BaseQuickAdapter.
 */
class FileListInitialAdapter internal constructor(
    private val activity: FileListActivity,
    private val list: AtomicReference<MutableList<FileInForBean>?>,
    layoutResId: Int,
    data: List<FileInForBean>?
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layoutResId, data) {

    /**
     * BaseQuickAdapter calls this for each bound row. Time, size and ispwd are unwrapped with !!,
     * so a null item throws at the time line, after the name and origin are set.
     */
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        helper?.setText(R.id.item_files_list3_name, item?.name)
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.getOrigin())
        // A new formatter is made on each bind: 24-hour clock, minute precision, no seconds.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.getTime()!!, format))
        val strsize = MyUtils.FormetFileSize(item?.getSize()!!)
        helper?.setText(R.id.item_files_list3_size, strsize)
        val imageView = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-flagged items always show the fixed pwdpdf drawable instead of a type icon.
        // weizhi is the fallback drawable for both loads.
        if (item?.isIspwd()!!) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, imageView, R.drawable.weizhi)
        } else {
            ImageLoadUtils.loadImage(
                FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(item?.getPath()), 1), imageView
                , R.drawable.weizhi
            )
        }
        // A new listener replaces the previous one on each bind, so a recycled row's closure
        // always refers to its current item.
        helper?.itemView?.setOnClickListener {
            // isMerge wins over type, so in merge mode type is ignored and the chosen path goes
            // back through setResult instead of opening a screen.
            if (activity.isMerge) {
                try {
                    // The probe runs before the intent is built, so if it throws, no result is set
                    // and the activity stays open.
                    activity.InsertImageDOM(item?.getPath(), "")
                    val intent = Intent()
                    intent.putExtra("path", item?.getPath())
                    intent.putExtra("pwd", "")
                    activity.setResult(Activity.RESULT_OK, intent)
                    activity.finish()
                } catch (e: Exception) {
                    // Password detection depends only on the message text. A null message becomes
                    // the string "null" and falls through to the toast.
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            } else if (activity.type.equals("fileread")) {
                //1.处理pdf
                //2.其他用这个去打开
                if (MyUtils.getFileType(item?.getPath()).toUpperCase().contains("PDF")) {
                    // pdf
                    try {
                        // Only PDFs are probed in fileread mode, and the extension check is
                        // case-insensitive through toUpperCase. The viewer receives the path, not
                        // the serialized item.
                        activity.InsertImageDOM(item?.getPath(), "")
                        val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity::class.java)
                        intent.putExtra("path", item?.getPath())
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
                    // Non-PDF files go straight to the web view with no probe, so the password
                    // dialog cannot be reached from here.
                    val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity::class.java)
                    intent.putExtra("path", item?.getPath())
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                }
            } else if (activity.type.equals("pdftoimage") || activity.type.equals("pdfgetimage") || activity.type.equals(
                    "pdfrotate"
                )
            ) {
                //pdf 不需要判断类型了  ==开始转化
                try {
                    // These three types assume a PDF and skip the extension check. The whole item
                    // is sent as Gson JSON under "data", so the receiver gets every field, not
                    // only the path.
                    activity.InsertImageDOM(item?.getPath(), "")
                    val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            } else if (activity.type.equals("wordtoimage") || activity.type.equals("ppttoimage") || activity.type.equals(
                    "exceltoimage"
                )
            ) {
                // The office-to-image types reuse PdfToImageActivity but have no probe and no try.
                val intent = Intent(activity, PdfToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.title)
                activity.startActivity(intent)
                activity.finish()
            } else if (activity.type.equals("pdfcompress")) {
                // pdf
                try {
                    // PDF compression probes first, in the same way as the image branch.
                    activity.InsertImageDOM(item?.getPath(), "")
                    val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            } else if (activity.type.equals("videocompress") || activity.type.equals("wordcompress") || activity.type.equals(
                    "pptcompress"
                )
            ) {
                // Video, word and ppt compression share PdfCompressActivity and skip the probe.
                val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.title)
                activity.startActivity(intent)
                activity.finish()
            } else if (activity.type.equals("pdfchaifen")) {
                try {
                    // This is the same probe-then-start pattern, aimed at PdfSplitActivity.
                    activity.InsertImageDOM(item?.getPath(), "")
                    val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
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
                    activity.InsertImageDOM(item?.getPath(), "")
                    // pdfdecode starts no screen. After a successful probe it only shows the hint
                    // dialog, and the list stays open.
                    activity.showHintDialog()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            } else if (activity.type.equals("cadtoimage") || activity.type.equals("cadbanben")) {
                // Both CAD types go to CadToImageActivity without a probe.
                val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title", activity.title)
                activity.startActivity(intent)
                activity.finish()
            } else {
                // Any type not matched above ends in PdfToWordActivity. Only PDFs are probed;
                // other files are sent directly.
                if (MyUtils.getFileType(item?.getPath()).toUpperCase().contains("PDF")) {
                    // pdf
                    try {
                        activity.InsertImageDOM(item?.getPath(), "")
                        val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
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
                    val intent = Intent(activity, com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", activity.title)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }


}
