/*
 * Binds each file record to a swipeable list row and sends the row's delete, rename, share and
 * open actions to the fragment reached through the listener. convert fills in the name, time,
 * size, unread marker and icon, then attaches click handlers. Each handler decides at click time
 * whether the file exists locally and picks the matching path. The fragment methods do the real
 * work, and this adapter only routes to them. Row positions come from layoutPosition when the
 * click happens, so they reflect any moves since the row was bound.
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

class FileListItemAdapter(val listener: FilesFragmentMoshiClickListener,layoutResId: Int, data: MutableList<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val swipeMenu = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val delView = helper?.getView<Button>(R.id.item_files_list1_delete)
        val reName = helper?.getView<Button>(R.id.item_files_list1_gaiming)
        helper?.setText(R.id.item_files_list1_name, item?.new_file_name)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds and is scaled to milliseconds before formatting, so 1000
        // becomes 1000000 ms. Both item and createtime are asserted non-null here, so a null
        // either way throws during binding.
        val startTime =
            TimeUtils.millis2String(item!!.createtime!! * 1000, format)
        helper?.setText(R.id.item_files_list1_time, startTime)
        helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item.new_file_size))
        val readView = helper?.getView<View>(R.id.item_files_list1_read_view)
        // An isread of 0 marks the record unread and shows the marker; any other value hides it.
        // Rows are recycled, so both branches must set visibility or an old row's state would
        // carry over.
        if (item.isread == 0){
            readView?.visibility = View.VISIBLE
        }else{
            readView?.visibility = View.GONE
        }
        // The swipe menu is closed before the dialog opens so the row does not stay slid open. The
        // item id and current position go to the fragment's delFile.
        delView?.setOnClickListener(View.OnClickListener {
            swipeMenu?.quickClose()
            listener.fragment.showDialog()
            listener.fragment.delFile(item.id, helper?.layoutPosition!!)
        })
        reName?.setOnClickListener(View.OnClickListener {
            swipeMenu?.quickClose()
            listener.fragment.showReNameDialog(item.file_key, helper?.layoutPosition!!)
        })

        var fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)
        // The share icon is hidden only when the file is not stored locally and status equals "5".
        // Every other case shows it.
        if (listener.fragment.checkFileExists(item.new_file_name) || item.status != "5") {
            fenxiang?.visibility = View.VISIBLE
        }else{
            fenxiang?.visibility = View.GONE
        }
        fenxiang?.setOnClickListener(View.OnClickListener {
            if (listener.fragment.checkFileExists(item.new_file_name)) {
                val filepath :String
                // Image types may sit in the download folder or the saved-image folder, and the
                // download folder wins if the file exists there. All other types always use the
                // download folder.
                if (FilesImageManager.image.toUpperCase()
                        .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                    if (File(App.APP_DOWN_PATH + item.new_file_name).exists()) {
                        filepath = App.APP_DOWN_PATH + item.new_file_name
                    }else{
                        filepath = MyUtils.getSaveImagePath() + item.new_file_name
                    }
                }else{
                    filepath = App.APP_DOWN_PATH + item.new_file_name
                }
                val intent = Intent(Intent.ACTION_SEND)
                var uri : Uri
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(listener.fragment.activity!!, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(filepath))
                } else {
                    uri = Uri.fromFile(File(filepath))
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // The MIME type comes from the file name through FilesImageManager, so receivers
                // can filter by kind.
                intent.setType(FilesImageManager.getInstance().getType(item.new_file_name))
                listener.fragment.startActivity(Intent.createChooser(intent, "分享" + item.new_file_name + "到"))
            }else{
                // With no local copy, only the remote download URL is shared, as plain text.
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_TEXT, item.downloadurl)
                intent.setType("text/plain")
                listener.fragment.startActivity(Intent.createChooser(intent, "分享到"))
            }
        })
        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener(View.OnClickListener {
            // Unread records are marked read before anything else, whatever the open attempt leads
            // to.
            if (item.isread == 0){
                listener.fragment.readFile(item.file_key, helper?.layoutPosition)
            }
            if (listener.fragment.checkFileExists(item.new_file_name)) {
                // Types that FilesImageManager treats as previewable open in the web-view activity
                // with an empty password.
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))){
                    var intent = Intent(listener.fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + item.new_file_name)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    listener.fragment.startActivity(intent)
                }else{
                    // A zip whose handle_type is one of the listed image-export jobs opens in the
                    // image viewer. The check is case-insensitive and matches any type containing
                    // "zip". Local images fall through to the image dialog, and everything else
                    // gets a toast.
                    if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("zip".toUpperCase()) && item.handle_type in listOf("pdf2jpg","pdf2img","pdfextractimage","extractimage","word2img","ppt2img","excel2img")){
                        var intent = Intent(listener.fragment.activity, ImageYuLanActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + item.new_file_name)
                        intent.putExtra("title", "预览图片")
                        intent.putExtra("password", "")
                        listener.fragment.startActivity(intent)
                    }
                    else if (FilesImageManager.image.toUpperCase()
                                    .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                        listener.fragment.showImageDialog(item.fileurl)
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }
            }else{
                // Without a local copy, images can still be viewed from the remote fileurl. Any
                // other type reports that the local file is missing.
                if (FilesImageManager.image.toUpperCase()
                                .contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                    listener.fragment.showImageDialog(item.fileurl)
                } else {
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        })
        // The row icon depends on both the file type and the fragment's current moshi value.
        helper?.getView<ImageView>(R.id.item_files_list1_image)
                ?.setImageDrawable(FilesImageManager.getInstance()
                        .getFileImage(listener.fragment.activity,
                                MyUtils.getFileType(item.new_file_name), listener.fragment.moshi))
    }
}
