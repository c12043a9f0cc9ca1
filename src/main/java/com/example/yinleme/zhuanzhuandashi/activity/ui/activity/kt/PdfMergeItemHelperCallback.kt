package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter
import com.example.yinleme.zhuanzhuandashi.adapter.PdfMergeAdapter

import java.util.Collections

class PdfMergeItemHelperCallback(private val activity:PdfMergeActivity):ItemTouchHelper.Callback(){
    override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
        //设置可以拖动的方向
        val dragFlags:Int
        if (viewHolder !is PdfMergeAdapter.AddViewHolder&&activity.list.size>=3) {
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        }else{
            dragFlags = 0
        }
        //设置可以左右滑动删除的方向
        val swipeFlags = 0
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }
    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
        val frint = viewHolder?.adapterPosition
        activity.frint = frint!!
        val toint = target?.adapterPosition
        activity.toint = toint!!
        val itemViewType = target?.itemViewType
        if (itemViewType==null||itemViewType!=ImageToPdfAdapter.TYPE_ADD) {
            if (frint < toint) {
                for (i in frint until toint) {
                    Collections.swap(activity.list, i, i + 1)
                }
            } else {
                for (i in frint downTo toint + 1) {
                    Collections.swap(activity.list, i, i - 1)
                }
            }
            activity.mAdapter?.notifyItemMoved(frint, toint)
        }
        return true
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
    }
    override fun isLongPressDragEnabled(): Boolean {
        return true
    }



    override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
        super.clearView(recyclerView, viewHolder)
        activity.isRvContent = false
        if (!activity.isStartTuo){
            if (activity.findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).isComputingLayout){
                activity.findViewById<RecyclerView>(R.id.activity_pdf_merge_rv).post(object :Runnable{
                    override fun run() {
                        activity.mAdapter?.notifyDataSetChanged()
                    }
                })
            }else{
                activity.mAdapter?.notifyDataSetChanged()
            }
            activity.findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).background = ContextCompat.getDrawable(activity,R.drawable.btn_3c76f8_bg_5)
            activity.findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).text = "开始转换"
        }
    }

    override fun getAnimationDuration(recyclerView: RecyclerView?, animationType: Int, animateDx: Float, animateDy: Float): Long {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
    }

    override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        val sh = recyclerView?.height!!+activity.findViewById<EditText>(R.id.activity_pdf_merge_name).height+activity.dpTopx(24)
        val ry = sh-activity.nowView.bottom
        val data = ClipData.newPlainText("", "")
        if (dY>=recyclerView?.height!!-activity.nowView.bottom&&!activity.isStartTuo){
            activity.isStartTuo = true
            activity.nowView.visibility = View.GONE
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                activity.nowView.startDragAndDrop(data,View.DragShadowBuilder(activity.nowView), activity.nowView,View.DRAG_FLAG_OPAQUE)
            }else{
                activity.nowView.startDrag(data,View.DragShadowBuilder(activity.nowView), activity.nowView,View.DRAG_FLAG_OPAQUE)}
        }

        if (dY>=ry){
        }else if(!activity.isRvContent){
            if (dY>0){
                activity.isRvContent = true
                activity.findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).text = "拖动到此处删除"
                activity.findViewById<TextView>(R.id.activity_pdf_merge_start_zhuanhuan).background = ContextCompat.getDrawable(activity,R.drawable.btn_ff5563_bg_5)
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (ItemTouchHelper.ACTION_STATE_DRAG==actionState){
            activity.nowView = viewHolder?.itemView!!
        }
        super.onSelectedChanged(viewHolder, actionState)
    }
}
