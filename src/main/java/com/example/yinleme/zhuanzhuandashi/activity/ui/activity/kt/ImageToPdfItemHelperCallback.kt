/*
 * Drives drag-to-reorder and drag-to-delete for the image list of ImageToPdfActivity through
 * ItemTouchHelper. A long press starts a drag with no swipe. onSelectedChanged stores the dragged
 * view in activity.nowView. onMove reorders activity.list in place and notifies mAdapter.
 * onChildDraw turns the convert button into a delete target and, once the item is pulled far
 * enough down, hands its view to platform drag-and-drop. State is shared with the activity through
 * isRvContent, isStartTuo, frint, toint and nowView. clearView restores the button unless a
 * drag-and-drop was started.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Canvas
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.content.ClipData

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter

import java.util.Collections

class ImageToPdfItemHelperCallback(private val activity: ImageToPdfActivity) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
        // Dragging is disabled for the add tile, and for every holder while the list has fewer
        // than three entries; with size 2, every holder gets flags 0.
        return if (viewHolder is ImageToPdfAdapter.AddViewHolder || activity.list.size < 3) {
            0
        } else {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            val swipeFlags = 0
            makeMovementFlags(dragFlags, swipeFlags)
        }
    }

    override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {

        val fromPosition = viewHolder!!.adapterPosition//拖动的位置
        // Both positions are also stored on the activity as frint and toint.
        activity.frint = fromPosition
        val toPosition = target!!.adapterPosition//目标位置
        activity.toint = toPosition

        // A drop onto the add tile changes nothing, yet true is still returned.
        if (target.itemViewType != ImageToPdfAdapter.TYPE_ADD) {
            //交换数据源中的位置
            if (fromPosition < toPosition) {
                // Adjacent swaps shift each item in between by one; moving 1 to 3 in [a,b,c,d]
                // gives [a,c,b,d], then [a,c,d,b].
                for (i in fromPosition until toPosition) {
                    Collections.swap(activity.list, i, i + 1)
                }
            } else {
                //如果拖动的位置大于目标位置，则循环依次交换位置
                for (i in fromPosition downTo toPosition + 1) {
                    // Moving 3 to 1 swaps (3,2) and then (2,1), which matches the single move
                    // reported by notifyItemMoved.
                    Collections.swap(activity.list, i, i - 1)
                }
            }
            activity.mAdapter?.notifyItemMoved(fromPosition, toPosition)
        }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {

    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
            // onChildDraw reads nowView to measure its bottom and to hide it, so it must be set
            // here when the drag begins.
            activity.nowView = viewHolder!!.itemView
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
        super.clearView(recyclerView, viewHolder)
        activity.isRvContent = false//是否已经进入锁屏状态设为否
        if (!activity.isStartTuo) {//不是删除状态，则刷新一下
            // RecyclerView rejects notifyDataSetChanged while it computes layout, so in that case
            // the refresh is posted to run after the current pass.
            if (activity.findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).isComputingLayout) {
                activity.findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).post(object : Runnable {
                    override fun run() {
                        activity.mAdapter?.notifyDataSetChanged()
                    }
                })
            } else {
                activity.mAdapter?.notifyDataSetChanged()
            }
            // Restores the normal background and text that onChildDraw replaced with the
            // delete-target look.
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                    ContextCompat.getDrawable(activity, R.drawable.btn_3c76f8_bg_5)
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "开始转换"
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun getAnimationDuration(recyclerView: RecyclerView?, animationType: Int, animateDx: Float, animateDy: Float): Long {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
    }

    override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        //拖动的view进入状态，小于屏幕高度减去当前view的底部(y轴底部）~paddingBottom
        val ry =  (recyclerView!!.height + activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).height + activity.findViewById<TextView>(R.id.activity_image_to_pdf_hint).height
                + activity.dpTopx(30)) - activity.nowView.bottom

        //正在执行拖动
        val data = ClipData.newPlainText("", "")

        //拖动超出屏幕范围进入锁屏状态
        if (dY >= recyclerView.height - activity.nowView.bottom &&
                !activity.isStartTuo) {
            //防止删除过程一直进入此处代码再次多次触发锁屏，用个自定义的变量来控制
            activity.isStartTuo = true

            //隐藏拖动的view
            activity.nowView.visibility = View.GONE
            // startDragAndDrop exists from API 24 (N) onward; older versions call startDrag with
            // the same arguments, and both pass the view as local state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activity.nowView.startDragAndDrop(data, View.DragShadowBuilder(activity.nowView), activity.nowView, 512)
            } else {
                activity.nowView.startDrag(data, View.DragShadowBuilder(activity.nowView), activity.nowView, 512)
            }
        }
        // Only a downward offset below ry switches the button, and only once per drag, because
        // isRvContent stays true until clearView resets it.
        if ((dY < ry) && !activity.isRvContent && dY > 0) {
            activity.isRvContent = true
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
            activity.findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background =
                    ContextCompat.getDrawable(activity, R.drawable.btn_ff5563_bg_5)
        }
        // The superclass call translates the view by dX and dY, so the item follows the finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }


}
