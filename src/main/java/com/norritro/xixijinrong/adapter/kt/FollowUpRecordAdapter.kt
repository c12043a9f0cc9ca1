/*
 * RecyclerView adapter over follow-up records. It reports taps by position and groups rows under
 * headers wherever the time field changes. After setMlist swaps the list, the caller must notify
 * the adapter itself.
 */
package com.norritro.xixijinrong.adapter.kt

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FollowUpRecordBean

class FollowUpRecordAdapter(var context: Context, list: List<FollowUpRecordBean.DataBean.ListBean>)
    : RecyclerView.Adapter<FollowUpRecordAdapter.ViewHolder>(), View.OnClickListener {

    var mItemClickListener: OnItemClickListener? = null
    var list: List<FollowUpRecordBean.DataBean.ListBean>? = null
    var size = 0

    init {
        this.list = list
    }

    override fun onClick(v: View?) {
        // The position comes from the tag set in onBindViewHolder, so the row must have been
        // bound.
        mItemClickListener?.onItemClick(v?.tag as Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).
                inflate(R.layout.activity_test, parent, false)
        val holder = ViewHolder(view)
        // The adapter itself is the single listener shared by all rows.
        view.setOnClickListener(this)
        return holder
    }

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.tag = position
    }



    /**
     * A row starts a group when its time differs from the previous row's. With times A, A, B,
     * positions 0 and 2 are headers.
     */
    fun isItemHeader(position: Int) = if (position == 0) true else {
        list?.get(position-1)?.time != list?.get(position)?.time
    }

    /**
     * Expects a non-null list and an index within it.
     */
    fun getGroupName(position: Int): String {
        return list!![position].time
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) { }

    fun setMlist(list: List<FollowUpRecordBean.DataBean.ListBean>) {
        this.list = list
    }

    fun setItemClickListener(itemClickListener: OnItemClickListener) {
        mItemClickListener = itemClickListener
    }
}
