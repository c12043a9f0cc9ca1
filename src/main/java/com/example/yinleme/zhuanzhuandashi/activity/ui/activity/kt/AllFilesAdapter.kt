package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import java.io.File
import java.text.SimpleDateFormat

// 全部文件列表；点文件夹进入下一级，点文件按页面类型打开对应页面（合并时返回给上一页）
class AllFilesAdapter(private val activity: AllFileActivity, layoutResId: Int, data: List<File>?) :
    BaseQuickAdapter<File, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: File?) {
        helper?.setText(R.id.item_all_files_list_name, item?.name)
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        val time = TimeUtils.millis2String(item!!.lastModified(), format)
        helper?.setText(R.id.item_all_files_list_time, time)
        val image = helper?.getView<ImageView>(R.id.item_all_files_list_image)
        if (item.isDirectory) {
            helper?.setText(R.id.item_all_files_list_size, "")
            ImageLoadUtils.loadImage(R.drawable.weizhi, image, R.drawable.weizhi)
        } else {
            helper?.setText(R.id.item_all_files_list_size, MyUtils.FormetFileSize(FileUtils.getLength(item)))
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(item.path), 1), image, R.drawable.weizhi)
        }
        helper?.itemView?.setOnClickListener {
            if (item.isDirectory) {
                openFolder(item)
            } else {
                openFile(item)
            }
        }
    }

    // 进入下一级目录，刷新方式与 onBackPressed 相同
    private fun openFolder(folder: File) {
        activity.rootPath = folder.absolutePath
        activity.findViewById<TextView>(R.id.activity_all_file_path).text = activity.rootPath
        activity.rootFile = File(activity.rootPath)
        activity.AllFileList = activity.rootFile!!.listFiles().toMutableList()
        activity.fileList = activity.getTypeList(activity.AllFileList)
        if (activity.fileList.size > 0) {
            activity.findViewById<RecyclerView>(R.id.activity_all_file_rv).visibility = View.VISIBLE
            activity.findViewById<TextView>(R.id.activity_all_file_text).visibility = View.GONE
        }
        setNewData(activity.fileList)
    }

    private fun openFile(file: File) {
        val bean = FileInForBean()
        bean.name = file.name
        bean.path = file.absolutePath
        bean.time = file.lastModified()
        bean.size = FileUtils.getLength(file)
        // pdf 先试着打开，加密的弹出密码框
        if (MyUtils.getFileType(bean.path).toUpperCase().contains("PDF")) {
            try {
                activity.InsertImageDOM(bean.path, "")
            } catch (e: Exception) {
                if (e.message.toString().contains("password")) {
                    activity.showPwdDialog(bean)
                }
                return
            }
        }
        if (activity.isMerge) {
            val intent = Intent()
            intent.putExtra("path", bean.path)
            intent.putExtra("pwd", "")
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
            return
        }
        val intent = when (activity.type) {
            "fileread" -> Intent(activity, TbsWebviewActivity::class.java).putExtra("path", bean.path)
            "pdftoimage", "pdfgetimage", "pdfrotate", "wordtoimage", "ppttoimage", "exceltoimage" -> Intent(activity, PdfToImageActivity::class.java)
            "pdfcompress", "videocompress", "wordcompress", "pptcompress" -> Intent(activity, PdfCompressActivity::class.java)
            "pdfchaifen" -> Intent(activity, PdfSplitActivity::class.java)
            "cadtoimage", "cadbanben" -> Intent(activity, CadToImageActivity::class.java)
            "pdfdecode" -> {
                // 能直接打开的pdf不需要解密
                activity.showHintDialog()
                return
            }
            else -> Intent(activity, PdfToWordActivity::class.java)
        }
        intent.putExtra("data", Gson().toJson(bean))
        intent.putExtra("password", "")
        intent.putExtra("title", activity.title)
        activity.startActivity(intent)
        activity.finish()
    }
}
