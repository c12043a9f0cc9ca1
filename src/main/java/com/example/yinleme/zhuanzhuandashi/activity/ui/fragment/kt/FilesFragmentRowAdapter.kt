/*
 * Binds each FilesListBean.Data.mData entry to one list row and wires the row's controls back to
 * the owning FilesFragment. convert fills in the name, formatted time, size and unread marker,
 * then attaches click handlers for delete, rename, share and open. Those handlers call fragment
 * methods such as delFile, showReNameDialog, readFile and showImageDialog, passing the row
 * position read at click time. fragment.checkFileExists on the file name decides whether a row
 * shares or opens a local copy, or falls back to remote data.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

/**
 * fragment is held so row handlers can show dialogs, start activities and check for local files
 * through it.
 */
class FilesFragmentRowAdapter(private val fragment: FilesFragment, layoutResId: Int, data: List<FilesListBean.Data.mData>?) :
    BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val cehuaView: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
        val delView: Button? = helper?.getView(R.id.item_files_list1_delete)
        val reName: Button? = helper?.getView(R.id.item_files_list1_gaiming)
        helper?.setText(R.id.item_files_list1_name, item?.new_file_name)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is multiplied by 1000 before millis2String, so it is treated as seconds; for
        // example 90 becomes 90000 ms. The !! throws if item or createtime is null.
        val startTime = TimeUtils.millis2String(item?.createtime!! * 1000, format)
        helper?.setText(R.id.item_files_list1_time, startTime)
        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item!!.new_file_size))
        val readView: View? = helper?.getView<View>(R.id.item_files_list1_read_view)
        // Both branches set visibility because recycled rows keep the previous item's state. Only
        // isread 0 shows the marker; any other value hides it.
        if (item!!.isread == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }
        delView?.setOnClickListener {
            cehuaView?.quickClose()
            fragment.showDialog()
            // layoutPosition is read when the button is clicked, not when the row is bound, so it
            // follows rows that moved after binding.
            fragment.delFile(item!!.id, helper!!.layoutPosition)
        }
        reName?.setOnClickListener {
            cehuaView?.quickClose()
            fragment.showReNameDialog(item!!.file_key, helper!!.layoutPosition)
        }
        //分享
        val fenxiang: ImageView? = helper?.getView(R.id.item_files_list1_fenxiang)

        // The share icon is hidden only when there is no local copy and status is exactly "5". For
        // example, a missing file with status "3" still shows the icon and shares the download
        // link as text.
        if (fragment.checkFileExists(item!!.new_file_name) || item!!.status != "5") {
            fenxiang?.visibility = View.VISIBLE
        } else {
            fenxiang?.visibility = View.GONE
        }
        fenxiang?.setOnClickListener {
            var filepath: String? = null
            if (fragment.checkFileExists(item!!.new_file_name)) {
                val isImage = FilesImageManager.image.toUpperCase()
                    .contains(MyUtils.getFileType(item!!.new_file_name).toUpperCase())
                if (isImage) {
                    filepath = App.APP_DOWN_PATH + item!!.new_file_name
                    // Images are looked up in the download folder first and then in the image save
                    // folder; every other type always uses the download folder.
                    if (!File(filepath).exists()) {
                        filepath = MyUtils.getSaveImagePath() + item!!.new_file_name
                    }
                } else {
                    filepath = App.APP_DOWN_PATH + item!!.new_file_name
                }
                val intent = Intent(Intent.ACTION_SEND)
                val imageUri: Uri

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    imageUri = FileProvider.getUriForFile(
                        fragment.activity!!,
                        "com.example.yinleme.zhuanzhuandashi.fileprovider",
                        File(filepath)
                    )
                } else {
                    imageUri = Uri.fromFile(File(filepath))
                }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                // The MIME type is derived from the file name, so the chooser offers apps that
                // accept that kind of file.
                intent.type = FilesImageManager.getInstance().getType(item!!.new_file_name)
                //创建分享对话框
                fragment.startActivity(Intent.createChooser(intent, "分享" + item!!.new_file_name + "到"))
            } else {
                //分享文本
                val intent = Intent(Intent.ACTION_SEND)
                // 类型为文本类型
                // 附带文本
                intent.putExtra(Intent.EXTRA_TEXT, item!!.downloadurl)
                intent.type = "text/plain"
                // 创建分享的Dialog
                fragment.startActivity(Intent.createChooser(intent, "分享到"))
            }
        }
        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener {
            // Unread items are reported through readFile first, and the open logic below runs
            // either way.
            if (item!!.isread == 0) {
                fragment.readFile(item!!.file_key, helper?.layoutPosition);
            }
            if (fragment.checkFileExists(item!!.new_file_name)) {
                if (FilesImageManager.getInstance()
                        .isYulanType(MyUtils.getFileType(item!!.new_file_name))
                ) {
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + item!!.new_file_name)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else {
                    // This is an uppercased substring match. A zip produced by one of the seven
                    // listed handle types opens in ImageYuLanActivity; any other zip falls through
                    // to the image and toast checks.
                    if (MyUtils.getFileType(item!!.new_file_name)
                            .toUpperCase()
                            .contains("zip".toUpperCase()) && (item!!.handle_type == "pdf2jpg" || item!!.handle_type == "pdf2img" || item!!.handle_type == "pdfextractimage" || item!!.handle_type == "extractimage" || item!!.handle_type == "word2img" || item!!.handle_type == "ppt2img" || item!!.handle_type == "excel2img")
                    ) {
                        val detailIntent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                        detailIntent.putExtra("path", App.APP_DOWN_PATH + item!!.new_file_name)
                        detailIntent.putExtra("title", "预览图片")
                        detailIntent.putExtra("password", "")
                        fragment.startActivity(detailIntent)
                    } else if (FilesImageManager.image.toUpperCase()
                            .contains(MyUtils.getFileType(item!!.new_file_name).toUpperCase())
                    ) {
                        fragment.showImageDialog(item!!.fileurl)
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }

                }
            } else {
                // With no local copy, images can still be shown from the remote fileurl; every
                // other type only shows a toast.
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item!!.new_file_name).toUpperCase())
                ) {
                    fragment.showImageDialog(item!!.fileurl)
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
        // The icon depends on the file type and fragment.moshi. It is set on every bind so that
        // recycled rows do not keep an old icon.
        helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
            FilesImageManager.getInstance().getFileImage(
                fragment.activity,
                MyUtils.getFileType(item!!.new_file_name),
                fragment.moshi
            )
        )
    }

}
