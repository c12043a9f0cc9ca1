/*
 * Shows the signed-in user's profile summary, membership limits and purchase records on one
 * screen. The profile values come from intent extras set by the launching screen, and onCreate
 * writes them into the header. It then shows a loading dialog and calls getList, which fetches the
 * first page of orders off the main thread. getList hands the result back on the main thread and
 * binds it through an inline adapter that styles each row by status and payment type. An event
 * subscriber closes the screen when an OrderRecordEvent of type "pay" arrives.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.DateFormat
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_order_record.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderRecordActivity : BaseActivity<BasePresent>() {

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
    /**
     * These fields start with placeholder defaults, and onCreate overwrites all of them from
     * intent extras before any view reads them.
     */
    var vipTime= ""
    var name = ""
    var isVip = "0"
    var vipTimeText = "您尚不是会员"
    var head = ""
    /**
     * getList replaces this with the server's list, and the adapter is built over that same list
     * object.
     */
    var orderList = mutableListOf<OrderListBean.Data.mData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        // The spacer view is set to the device's status bar height so the page content starts
        // below the bar.
        window.findViewById<View>(R.id.layout_status_height).layoutParams.height=  MyUtils.getStatusBarHeight(this)

        // Each extra is read by its exact key, so the launching screen must put "name", "isVip",
        // "vipTimeText", "vipTime" and "head" as strings.
        name = intent.getStringExtra("name")
        isVip = intent.getStringExtra("isVip")
        vipTimeText = intent.getStringExtra("vipTimeText")
        vipTime = intent.getStringExtra("vipTime")
        head = intent.getStringExtra("head")

        activity_order_record_id.text = name
        // vipTimeText is parsed as HTML, so any markup it carries is rendered as styled text and
        // not shown raw.
        activity_order_record_vip.text = Html.fromHtml(vipTimeText)
        // Only the exact string "1" selects the renew labels. The default "0", and any other
        // value, gets the open-membership labels.
        if (isVip=="1"){
            activity_order_record_openvip.text = "续费会员"
            activity_order_record_open_txt.text = "立即续费"
        }else{
            activity_order_record_openvip.text = "开通会员"
            activity_order_record_open_txt.text = "立即开通"
        }
        ImageLoadUtils.loadCircleCropImage(head, activity_order_record_head, R.drawable.head_icon)
        // The limits table reads values held on App. App.usercishu fills three rows and
        // App.Viplimit fills only the member file-size row.
        vip_content.findViewById<TextView>(R.id.vip_content_zhuanhuancishu).text = "≤${App.usercishu}次"
        vip_content.findViewById<TextView>(R.id.vip_content_wenjiandaxiao).text = "≤${App.userlimit}M"
        vip_content.findViewById<TextView>(R.id.vip_content_wenjiandaxiaovip).text = "≤${App.Viplimit}M"
        vip_content.findViewById<TextView>(R.id.vip_content_imagehebingcishu).text = "≤${App.usercishu}次"
        vip_content.findViewById<TextView>(R.id.vip_content_pdfhebingcishu).text = "≤${App.usercishu}次"

        activity_order_record_back.setOnClickListener {
            finish()
        }

        // The list is shown inside the page's own scroll, so it must not scroll by itself
        activity_order_record_rv.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        activity_order_record_rv?.addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1f), ContextCompat.getColor(applicationContext, R.color.theme_bg)))

        // The two open-membership views have the same click action: each starts OpenVipActivity
        // with no extras.
        activity_order_record_openvip.setOnClickListener {
            val intent = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            this@OrderRecordActivity.startActivity(intent)
        }
        activity_order_record_open.setOnClickListener {
            val intent = Intent(this@OrderRecordActivity, OpenVipActivity::class.java)
            this@OrderRecordActivity.startActivity(intent)
        }
        // The dialog is shown before the request starts, and getList dismisses it whether the
        // request succeeds or fails.
        showDialog()
        getList()

    }

    fun getList(){
        // Page "1" with size "50" is requested, so at most the first 50 records are fetched in
        // this single call.
        ApiManage.getApi().getOrderList("1", "50")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // A failed request falls back to an empty bean, which is handled below
                .onErrorReturn {
                    OrderListBean()
                }
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                if (it.data.data!=null&&it.data.data.size > 0) {
                                    // total is the server's count, so it can be larger than the
                                    // number of rows shown when there are more than 50 records.
                                    activity_order_record_number.text = "（共${it.data.total}条记录）"
                                    orderList = it.data.data
                                    activity_order_record_list.visibility = View.VISIBLE
                                    activity_order_record_null.visibility = View.GONE
                                    // A new adapter is created for every response, and it binds
                                    // one row per entry of orderList.
                                    activity_order_record_rv.adapter = object : BaseQuickAdapter<OrderListBean.Data.mData,BaseViewHolder>(R.layout.item_order_record_list,orderList){
                                        override fun convert(helper: BaseViewHolder?, item: OrderListBean.Data.mData?) {
                                            helper?.setText(R.id.item_order_record_list_title,item?.name)
                                            helper?.setText(R.id.item_order_record_list_money,item?.money)

                                            val status = helper?.getView<TextView>(R.id.item_order_record_list_status)
                                            val type = helper?.getView<TextView>(R.id.item_order_record_list_type)
                                            // The status text must match this exact string to get
                                            // the green badge. Any other status, or a null one,
                                            // gets the grey badge, and the text is shown either
                                            // way.
                                            if (item?.status == "使用中"){
                                                val drawable = ContextCompat.getDrawable(this@OrderRecordActivity, R.drawable.btn_49cf54_bg_8);
                                                status?.background = drawable
                                                status?.text = item?.status
                                            }else{
                                                val drawable = ContextCompat.getDrawable(this@OrderRecordActivity, R.drawable.btn_ccc_bg_8);
                                                status?.background = drawable
                                                status?.text = item?.status
                                            }
                                            // The payment type is always shown as it is. Only the
                                            // exact payment string matched here is colored green,
                                            // and all others are blue.
                                            if (item?.paytype == "微信支付"){
                                                type?.text = item?.paytype
                                                type?.setTextColor(Color.parseColor("#49CF54"))
                                            }else{
                                                type?.text = item?.paytype
                                                type?.setTextColor(Color.parseColor("#3C76F8"))
                                            }
                                            // Both formatters are created again on every bind. The
                                            // first gives a date-only form for the validity range,
                                            // and the second adds hour and minute for the purchase
                                            // time.
                                            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
                                            val dateTimeFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                                            // exptime and createtime are in seconds and are
                                            // multiplied by 1000 to give milliseconds. For
                                            // example, 1600000000 becomes 1600000000000 ms before
                                            // it is formatted. Both fields must be non-null here.
                                            val endTime = TimeUtils.millis2String(item!!.exptime!! * 1000,dateFormat)
                                            val startTime = TimeUtils.millis2String(item!!.createtime!! * 1000,dateFormat)
                                            val buytime = TimeUtils.millis2String(item!!.createtime!! * 1000,dateTimeFormat)
                                            helper?.setText(R.id.item_order_record_list_buytime,buytime)
                                            // The validity text joins the start date from
                                            // createtime and the end date from exptime.
                                            helper?.setText(R.id.item_order_record_list_time,startTime+" 到 "+endTime)
                                        }

                                    }
                                } else {
                                    MyToastUtils.showToast("没有数据!")
                                }
                            } else {
                                MyToastUtils.showToast(it.msg)
                            }

                        } else {
                            MyToastUtils.showToast(it.msg)
                        }

                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }

    /**
     * Delivered on the main thread. An event with type "pay" closes this screen, and any other
     * type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OrderRecordEvent) {
        if (mainEvent.type == "pay"){
            finish()
        }
    }
}
