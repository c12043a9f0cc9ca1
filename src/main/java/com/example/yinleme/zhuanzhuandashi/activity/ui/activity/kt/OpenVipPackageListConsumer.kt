/*
 * Handles the package-list response for OpenVipActivity. It dismisses the dialog, and when code is
 * 1 and data is non-empty it stores the list on the activity, preselects recommended entries and
 * binds a RecyclerView adapter over that same list. Row clicks write the chosen id, price and
 * expiry back to the activity and flip ischeck across the shared packList. Binding the checked row
 * fills the activity-level gift views. Every other outcome ends in a toast.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

import io.reactivex.functions.Consumer

internal class OpenVipPackageListConsumer(private val activity: OpenVipActivity) : Consumer<PackageListBean> {
    override fun accept(packageListBean: PackageListBean?) {
        // Runs before any branch, so the dialog closes on success, server error and null response
        // alike.
        activity.dismissDialog()
        if (packageListBean != null) {
            if (packageListBean.code == 1) {
                if (packageListBean.data != null && packageListBean.data.size > 0) {
                    // Assigned before the adapter is built, because the adapter and the click
                    // handler both read and mutate activity.packList.
                    activity.packList = packageListBean.data
                    // Every entry with recommend "1" gets ischeck true, but packId and the two
                    // summary texts keep only the last such entry's values; with no recommended
                    // entry, packId and the texts are left untouched.
                    activity.packList.forEachIndexed({ index, data ->
                        if (data.recommend == "1") {
                            data.ischeck = true
                            activity.packId = data.id
                            activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = data.money
                            // The expiry date is rendered through HTML so only that part is
                            // coloured #FA991B.
                            activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = Html.fromHtml("购买至<font color=\"#FA991B\">${data.expdate}</font>")
                        }
                    })
                    activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv).adapter = object : BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>(R.layout.item_buy_pack_list, activity.packList) {
                        override fun convert(holder: BaseViewHolder?, item: PackageListBean.Data?) {
                            holder?.setText(R.id.item_buy_pack_list_youhui, item?.money)
                            holder?.setText(R.id.item_buy_pack_list_title, item?.name)
                            holder?.setText(R.id.item_buy_pack_list_time, "元/" + item?.exptime_text)
                            holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)?.text = item?.market_price
                            holder?.getView<TextView>(R.id.item_buy_pack_list_yuanjia)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                            val jiaobiaoView = holder?.getView<ImageView>(R.id.item_buy_pack_list_jiaobiao)
                            val zengsongView = holder?.getView<LinearLayout>(R.id.item_buy_pack_list_zengsong_layout)
                            val layoutView = holder?.getView<RelativeLayout>(R.id.item_buy_pack_list_layout)
                            if (item?.recommend == "1") {
                                jiaobiaoView?.visibility = View.VISIBLE
                            } else {
                                jiaobiaoView?.visibility = View.GONE
                            }
                            // The double-bang throws if item or its ischeck is null, so every
                            // entry must carry a non-null ischeck before binding.
                            when (item?.ischeck!!) {
                                true -> {
                                    layoutView?.background = ContextCompat.getDrawable(this@OpenVipPackageListConsumer.activity, R.drawable.btn_fa991b_bk_5)
                                    // Gift lines come from include: with three entries
                                    // ["a","b","c"] only "a" and "b" are shown; with one, the
                                    // second view is hidden; with null or empty, a fixed
                                    // placeholder is shown. These views belong to the activity, so
                                    // the last checked row bound decides their text.
                                    if (item.include != null && item.include.size > 0) {
                                        if (item.include.size > 1) {
                                            this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong).text = item.include[0]
                                            this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2).visibility = View.VISIBLE
                                            this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2).text = item.include[1]
                                        } else {
                                            this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2).visibility = View.GONE
                                            this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong).text = item.include[0]
                                        }
                                    } else {
                                        this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong2).visibility = View.GONE
                                        this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_rv_zengsong).text = "无"
                                    }
                                }
                                false -> {
                                    layoutView?.background = ContextCompat.getDrawable(this@OpenVipPackageListConsumer.activity, R.drawable.btn_eee_bk_5)
                                }
                            }
                            // Kept so the click listener can refresh the whole list after changing
                            // the selection.
                            val adapter = this
                            holder?.itemView?.setOnClickListener {
                                // Throws if the item's id is null; the price and expiry summary
                                // are rewritten from the clicked item.
                                this@OpenVipPackageListConsumer.activity.packId = item?.id!!
                                this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_buy_allmoney).text = item.money
                                this@OpenVipPackageListConsumer.activity.findViewById<TextView>(R.id.activity_open_vip_buy_alltime).text = Html.fromHtml("购买至<font color=\"#FA991B\">${item.expdate}</font>")
                                // Marks only the entry whose index equals the clicked row's layout
                                // position and clears all others, so after a click exactly one
                                // entry is checked.
                                this@OpenVipPackageListConsumer.activity.packList.forEachIndexed { index, data ->
                                    data.ischeck = index == holder?.layoutPosition
                                }
                                // Defer the refresh while the list is still laying out
                                if (activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.isComputingLayout!!) {
                                    // RecyclerView throws if the adapter is notified while it
                                    // computes a layout, so the refresh is posted to run after the
                                    // current pass.
                                    this@OpenVipPackageListConsumer.activity.findViewById<RecyclerView>(R.id.activity_open_vip_rv)?.post { adapter.notifyDataSetChanged() }
                                } else {
                                    adapter.notifyDataSetChanged()
                                }
                            }

                        }
                    }
                } else {
                    // Code 1 but a null or empty data list leaves the previous list and adapter in
                    // place and only shows a toast.
                    MyToastUtils.showToast("没有获取到套餐信息!")
                }

            } else {
                // Any code other than 1 shows the server-supplied msg.
                MyToastUtils.showToast(packageListBean.msg)
            }
        } else {
            // A null response shows a fixed service-error toast.
            MyToastUtils.showToast("服务异常!")
        }
    }
}
