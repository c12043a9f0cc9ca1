/*
 * Binds one file record per grid cell (name, creation time, size, type icon and an unread marker)
 * and attaches a click handler. The handler first asks the fragment to mark an unread record as
 * read. It then chooses a preview based on the file type, the record's handle_type and whether the
 * fragment finds a local copy under App.APP_DOWN_PATH. It relies on the fragment for its activity,
 * moshi and helper methods.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.view.View
import android.widget.ImageView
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
import java.text.SimpleDateFormat

/**
 * Lists the files of the file library; a click marks the entry as read and opens a preview.
 */
class FileGridItemAdapter internal constructor(private val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?): BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        helper?.setText(R.id.item_files_list2_name,item?.new_file_name)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds and is scaled to milliseconds; for example, 60 becomes 60000.
        // The !! operators throw if the item or createtime is null.
        val date = TimeUtils.millis2String((item!!.createtime!!)*1000, format)
        helper?.setText(R.id.item_files_list2_time,date)
        helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item.new_file_size))
        val imageView = helper?.getView<ImageView>(R.id.item_files_list2_image)
        imageView?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item.new_file_name),fragment.moshi))

        val readView = helper?.getView<View>(R.id.item_files_list2_read_view)

        // Only isread == 0 shows the marker. Both branches set visibility because recycled holders
        // keep their previous state.
        if (item.isread==0){
            readView?.visibility=View.VISIBLE
        }else{
            readView?.visibility=View.GONE
        }

        // A new listener replaces the old one on every bind, so it always captures the current
        // item.
        helper?.itemView?.setOnClickListener {
            if (item.isread==0){
                // The layout position is passed so the fragment can update that row after marking
                // the file read.
                fragment.readFile(item.file_key,helper.layoutPosition)
            }

            // Branch order matters. Previewable types go to the web viewer first. A ZIP opens in
            // the image viewer only when handle_type is one of the listed image-export kinds.
            if (fragment.checkFileExists(item.new_file_name)){
                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))){
                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path",App.APP_DOWN_PATH + item.new_file_name)
                    intent.putExtra("password","")
                    intent.putExtra("title","文件库")
                    fragment.startActivity(intent)
                }else if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("ZIP")&&
                        (item.handle_type=="pdf2jpg"||item.handle_type=="pdf2img"||
                                item.handle_type=="pdfextractimage"||item.handle_type=="extractimage"||
                                item.handle_type == "word2img"||item.handle_type == "ppt2img"||item.handle_type == "excel2img")){
                    val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                    intent.putExtra("path",App.APP_DOWN_PATH + item.new_file_name)
                    intent.putExtra("title","预览图片")
                    intent.putExtra("password","")
                    fragment.startActivity(intent)
                }else if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())){
                    fragment.showImageDialog(item.fileurl)
                }else{
                    MyToastUtils.showToast("该文件不支持预览!")
                }
            }else{
                // Without a local copy, images can still be shown from the remote fileurl. Other
                // types only show a toast.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())){
                    fragment.showImageDialog(item.fileurl)
                }else{
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
    }
}
