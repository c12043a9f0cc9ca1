/*
 * Fills each file row with its name, creation time, size, a type icon and an unread dot, and
 * handles taps on the row. A tap first reports an unread file as read through the fragment. It
 * then picks a preview: the TBS web viewer, the image-zip viewer, an image dialog or a toast,
 * based on whether the file exists locally, its extension and its handle_type. The context,
 * display mode (moshi) and all actions come from listConsumer.fragment, so that fragment must be
 * attached to an activity whenever rows bind or are tapped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Context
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

class FilesFragmentListAdapter(private val listConsumer: FilesFragmentGetListConsumer, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        holder?.setText(R.id.item_files_list2_name, item?.new_file_name)    //设置文件名
        //设置添加时间
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds and is multiplied by 1000 for millis2String, so 90 becomes
        // 90000 ms; a null createtime makes the !! throw.
        val startTime = TimeUtils.millis2String(item?.createtime!!*1000,format)
        holder?.setText(R.id.item_files_list2_time,startTime)
        //设置文件大小
        val fileSize = MyUtils.FormetFileSize(item?.new_file_size!!)
        holder?.setText(R.id.item_files_list2_size,fileSize)
        //设置左侧封面图片
        holder?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(listConsumer.fragment.activity as Context,
                MyUtils.getFileType(item?.new_file_name),listConsumer.fragment.moshi))
        //设置未读消息蓝点的显示
        val readView = holder?.getView<View>(R.id.item_files_list2_read_view)
        // Only isread equal to 0 counts as unread; any other value, including a null item, hides
        // the dot.
        if (item?.isread==0){
            readView?.visibility = View.VISIBLE    //显示蓝点
        }else{
            readView?.visibility = View.GONE    //隐藏蓝点
        }
        holder?.itemView?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                //文件预览处理
                //判断本地是否存在
                if (item?.isread==0){
                    // This runs before any preview check, so an unread file is reported even when
                    // no preview opens; it passes file_key and the row's current layoutPosition.
                    listConsumer.fragment.readFile(item?.file_key,holder?.layoutPosition)
                }
                // Local presence picks the branch: existing files may open in a viewer, while
                // missing files can only be shown if they are images loaded from fileurl.
                if (listConsumer.fragment.checkFileExists(item?.new_file_name!!)){
                    // Types accepted by isYulanType go to TbsWebviewActivity. Other files go to
                    // the image viewer if the extension contains ZIP and handle_type is one of the
                    // listed image conversions, or otherwise to the image dialog.
                    if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item?.new_file_name))){
                        //需要用TBS打开预览的
                        val intent = Intent(listConsumer.fragment.activity as Context, TbsWebviewActivity::class.java)
                        // The viewer opens the file at App.APP_DOWN_PATH joined directly with the
                        // file name.
                        intent.putExtra("path",App.APP_DOWN_PATH+item?.new_file_name)
                        intent.putExtra("password","")
                        intent.putExtra("title","文件库")
                        listConsumer.fragment.startActivity(intent)
                    }else{
                        //需要用自己的控件来打开预览的
                        if ((MyUtils.getFileType(item?.new_file_name)!!.toUpperCase().contains("zip".toUpperCase()))&&item?.handle_type in listOf("pdf2jpg","pdf2img","pdfextractimage","extractimage","word2img","ppt2img","excel2img")){
                            //类型为压缩包且类型在这个类型里面
                            val intent = Intent(listConsumer.fragment.activity as Context,ImageYuLanActivity::class.java)
                            intent.putExtra("path",App.APP_DOWN_PATH+item?.new_file_name)
                            intent.putExtra("title","预览图片")
                            intent.putExtra("password","")
                            listConsumer.fragment.startActivity(intent)
                        }else if(FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name)!!.toUpperCase())){
                            //如果是图片就进行图片预览
                            listConsumer.fragment.showImageDialog(item?.fileurl)
                        }else{
                            // This is reached when the extension is not a TBS type, not an image
                            // zip, and not found as a case-insensitive substring of
                            // FilesImageManager.image.
                            MyToastUtils.showToast("该文件不支持预览!")
                        }
                    }
                }else{
                    //判断是否是图片格式，只有图片格式才能从网络去获取
                    if(FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name)!!.toUpperCase())){
                        //如果是图片就进行图片预览
                        listConsumer.fragment.showImageDialog(item?.fileurl)
                    }else{
                        // A missing file that is not an image is not fetched here, so only this
                        // toast is shown.
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }
            }

        })
    }
}
