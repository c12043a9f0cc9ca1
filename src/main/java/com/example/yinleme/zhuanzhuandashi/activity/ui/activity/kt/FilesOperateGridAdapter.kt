/*
 * Binds file records to rows in FilesOperateActivity, showing name, creation time, formatted size,
 * type icon and an always-visible checkbox. Tapping a row flips the item's isIscheck flag and
 * redraws that row, so selection state lives in the data items rather than in the views.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.text.SimpleDateFormat

class FilesOperateGridAdapter(val activity:FilesOperateActivity, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId,data){

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        helper?.setText(R.id.item_files_list2_name,item?.new_file_name)
        var format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds and is multiplied by 1000 for millis2String, e.g. 1500000000
        // becomes 1500000000000 ms; item, createtime and new_file_size must be non-null because of
        // the !! checks.
        var time = TimeUtils.millis2String(item?.createtime!! * 1000,format)
        helper?.setText(R.id.item_files_list2_time,time)
        helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item?.new_file_size!!))

        helper?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(activity,MyUtils.getFileType(item?.new_file_name),activity.type))

        var checkBox = helper?.getView<CheckBox>(R.id.item_files_list2_ck)
        checkBox?.visibility = View.VISIBLE
        checkBox?.isChecked = item?.isIscheck!!
        // The listener is attached only after isChecked is restored, so restoring the state is not
        // sent to this item's new listener.
        checkBox?.setOnCheckedChangeListener(ItemCheckedChangeListener(item))

        //监听选中状态变化
        helper?.itemView?.setOnClickListener{
            if(item != null){
                item?.isIscheck = !(item?.isIscheck?:false)
            }
            // RecyclerView forbids change notifications while it computes layout, so in that case
            // the refresh is posted to run after the current pass.
            if(activity.findViewById<RecyclerView>(R.id.activity_files_operate_rv).isComputingLayout) {
                activity.findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.post {
                    notifyItemChanged(helper.layoutPosition)
                }
            }else {
                notifyItemChanged(helper.layoutPosition)
            }
        }
    }

}
