/*
 * Shows a four-column grid of image items that the user can long-press and drag onto a delete
 * target to remove them. When an item is bound, the adapter stores its adapter position as the
 * item view's tag. A long press starts a drag that carries that item view as its local state. The
 * delete view's drag listener reads the tag back on drop and calls the adapter's delete, which
 * removes the entry from the list and rebinds the grid. The list lives in the adapter's companion
 * object, so every adapter instance, and every later opening of this screen, sees the same items,
 * including earlier removals.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.ClipData
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.kt.SimpleBean
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

import kotlinx.android.synthetic.main.activity_test_tuo_zhuai.*
import kotlinx.android.synthetic.main.item_image_to_pdf.view.*

class TestTuoZhuaiActivity : AppCompatActivity() {

    var mAdapter: SimpleAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_tuo_zhuai)
        val gridLayoutManager = GridLayoutManager(this, 4)
        recyclerView.layoutManager = gridLayoutManager
        // The 10 dp gap is converted to pixels because the divider takes a pixel size.
        recyclerView.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(10f)))
        mAdapter = SimpleAdapter()
        recyclerView.adapter = mAdapter
        // Every branch ends by returning true. A drag listener that returns false for
        // ACTION_DRAG_STARTED gets no further events for that drag, and then the drop would never
        // reach this code.
        delete.setOnDragListener { v, event ->
            println("v = [${v}], event = [${event}]")
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    //拖拽开始
                    delete.visibility = View.VISIBLE
                    delete.text = "拖动到此处删除"
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    //拖拽物退出
                    delete.text = "拖动到此处删除"
                    delete.setBackgroundResource(R.color.red)
                }
                DragEvent.ACTION_DROP -> {
                    //拖拽物放下
                    Toast.makeText(this@TestTuoZhuaiActivity, "删除咯。。。", Toast.LENGTH_SHORT).show()
                    delete.setBackgroundResource(R.color.red)
                    // localState is the item view passed as the third argument to startDragAndDrop
                    // or startDrag in onBindViewHolder. Only its tag is read, so any View will do
                    // (item_image_to_pdf's root is a RelativeLayout).
                    val imgView = event.localState as View
                    // The tag holds the position set at bind time. Dropping the second cell, for
                    // example, gives tag 1 and removes imgList[1].
                    mAdapter?.delete(imgView.tag.toString().toInt())
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    //拖拽物进入控件区域.
                    delete.text = "松手即可删除"
                    // On entry the target turns a darker red and its text says that releasing
                    // deletes the item; leaving or dropping restores the layout's red.
                    delete.setBackgroundColor(Color.parseColor("#D3504D"))
                }
            }
            true
        }
    }

    class SimpleAdapter : RecyclerView.Adapter<SimpleAdapter.VH>() {
        companion object {
            /**
             * The list starts with two visible entries and is shared by all adapter instances,
             * since it lives in the companion object.
             */
            var imgList = arrayListOf(SimpleBean.ImageItem(true, R.drawable.pdf), SimpleBean.ImageItem(true, R.drawable.word))
        }

        var show = true

        /**
         * An out-of-range position makes the list access throw, which is caught and printed, so
         * nothing changes and no redraw happens.
         */
        fun changeShow(position: Int, isShow: Boolean) {
            try {
                imgList[position].show = isShow
                this.notifyDataSetChanged()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A full notifyDataSetChanged rebinds every cell, so each tag matches its new position.
         * After removing index 0, the old item 1 is rebound with tag 0.
         */
        fun delete(position: Int) {
            imgList.removeAt(position)
            this.notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_image_to_pdf, parent, false))
        }

        override fun getItemCount(): Int {
            return imgList.size
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.itemView.item_imagetopdf_image.setImageResource(imgList[position].img)
            holder.itemView.tag = position
            // The clip data is empty because the item's identity travels through the drag's local
            // state instead.
            val data = ClipData.newPlainText("", "")
            holder.itemView.setOnLongClickListener {
                // startDragAndDrop exists from API 24 (N); older devices use startDrag with the
                // same arguments. Either return value becomes the long-click result, so the press
                // counts as handled when the drag starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    return@setOnLongClickListener it.startDragAndDrop(data, View.DragShadowBuilder(holder.itemView.item_imagetopdf_image), it, View.DRAG_FLAG_OPAQUE)
                } else {
                    return@setOnLongClickListener it.startDrag(data, View.DragShadowBuilder(holder.itemView.item_imagetopdf_image), it, View.DRAG_FLAG_OPAQUE)
                }
            }
            // INVISIBLE keeps the cell's space, so hiding an image does not shift the rest of the
            // grid.
            if (imgList[position].show) {
                holder.itemView.item_imagetopdf_image.visibility = View.VISIBLE
            } else {
                holder.itemView.item_imagetopdf_image.visibility = View.INVISIBLE
            }
        }

        class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

        /**
         * Builds the shadow from the view's drawing cache at the view's own size, with the touch
         * point at its centre. A 200×300 view, for example, gives a 200×300 shadow held at (100,
         * 150).
         */
        class MyDragShadowBuilder(view: View) : View.DragShadowBuilder(view) {
            var bitmapDrawable: Drawable = BitmapDrawable()
            override fun onDrawShadow(canvas: Canvas?) {
                super.onDrawShadow(canvas)
                bitmapDrawable.draw(canvas)
            }

            override fun onProvideShadowMetrics(outShadowSize: Point?, outShadowTouchPoint: Point?) {
                super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint)
                view.isDrawingCacheEnabled = true
                // The framework calls onProvideShadowMetrics before onDrawShadow, so this drawable
                // is in place before it is drawn.
                bitmapDrawable = BitmapDrawable(view.drawingCache)
                bitmapDrawable.setBounds(0, 0, view.width, view.height)
                outShadowSize!!.set(view.width, view.height)
                outShadowTouchPoint!!.set(view.width / 2, view.height / 2)
            }
        }
    }
}
