/*
 * Runs the membership purchase screen: the user picks either a number of single-use conversions or
 * one package from a list, picks WeChat or Alipay, and pays. onCreate wires the views, builds the
 * fixed review list and starts getPackageList. The mode radio group switches between the quantity
 * panel, which is priced by getSinglePack, and the package list. The fields packId, singlePrice
 * and paytype carry the choice from these loaders to the buy button, which calls getBuyInFor. Its
 * reply becomes either a WeChat PayReq or an Alipay order for zhifubaoPay, and the Alipay result
 * returns through mHandler, which on success marks App.isVip, posts refresh events and finishes.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean
import com.example.yinleme.zhuanzhuandashi.bean.PingJiaBean
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean
import com.example.yinleme.zhuanzhuandashi.bean.WechatBackInForBean
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent
import com.example.yinleme.zhuanzhuandashi.event.OrderRecordEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.utils.PayResult
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.android.synthetic.main.activity_open_vip.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every network call goes straight through ApiManage.getApi(); the presenter returned by
 * createPresenter is never used in this class.
 */
class OpenVipActivity : BaseActivity<BasePresent>() {
    var wechatDrawable: Drawable? = null
    var aliDrawable: Drawable? = null
    /**
     * These two drawables are the right-side selected and unselected markers that the pay-type
     * listener swaps between the WeChat and Alipay options. Like the two icons around them, they
     * stay null until onCreate loads them.
     */
    var drawableRightSelect: Drawable? = null
    var drawableRightNoSelect: Drawable? = null
    var vipTime = ""
    var name = ""
    var isVip = "0"//是否会员
    var vipTimeText="您尚不是会员"
    var head = ""
    /**
     * This is the unit price as a decimal string, set only by getSinglePack. While it is empty,
     * the quantity watcher shows the count but no total. Switching to package mode clears it.
     */
    var singlePrice = ""
    var packList = mutableListOf<PackageListBean.Data>()
    /**
     * An empty value means nothing is selected, so the buy button and the "login" event both stop
     * with a toast. It is cleared on every mode switch so an id from the other mode can't be
     * bought.
     */
    var packId = ""
    /**
     * The value stays "wechat" until the pay-type group fires. In getBuyInFor, any value other
     * than "wechat" takes the Alipay path.
     */
    var paytype = "wechat"//支付类型
    /**
     * onCreate joins these four lists by index into review items. The loop bound comes from
     * nameList, so tagList, contentList and headList need at least as many entries; here each has
     * six.
     */
    var nameList = mutableListOf<String>("小雨", "青柠", "13*******00", "Echo", "KK-", "星河")
    var tagList = mutableListOf<String>("在校学生", "白领", "设计工程师", "程序员", "大学老师", "房产中介")
    var contentList = mutableListOf<String>(
        "APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！",
        "之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~",
        "不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。",
        "转转大师PDF转换器既能实现文件格式之间的转换，还能将多个PDF文件合并成1份PDF，真是太赞了！",
        "非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。",
        "PDF文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。"
    )
    var headList = mutableListOf<Int>(
        R.drawable.head6,
        R.drawable.head1,
        R.drawable.head2,
        R.drawable.head3,
        R.drawable.head4,
        R.drawable.head5
    )
    /**
     * This backs the review adapter and is filled once in onCreate, so recreating the activity
     * rebuilds it from scratch.
     */
    var pingjiaList = mutableListOf<PingJiaBean>()
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        // The spacer's height is set to the status bar height before the first layout pass, so the
        // content below it starts under the status bar.
        var layoutParams = layout_status_height.getLayoutParams()
        //获取当前控件的布局对象
        layoutParams.height = MyUtils.getStatusBarHeight(this);

        drawableRightSelect = ContextCompat.getDrawable(this, R.drawable.yuan_select_12)
        drawableRightNoSelect = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_12)
        wechatDrawable = ContextCompat.getDrawable(this, R.drawable.wechat2)
        aliDrawable = ContextCompat.getDrawable(this, R.drawable.alipay2)

        // These labels show limits read from App statics as "≤ N". The three usage-count rows all
        // use App.usercishu, and the file-size rows use userlimit and Viplimit.
        open_vip_zhuanhuancishu.setText("≤" + App.usercishu + "次")
        open_vip_wenjiandaxiao.setText("≤" + App.userlimit + "M")
        open_vip_wenjiandaxiaovip.setText("≤" + App.Viplimit + "M")
        open_vip_imagehebingcishu.setText("≤" + App.usercishu + "次")
        open_vip_pdfhebingcishu.setText("≤" + App.usercishu + "次")
        activity_open_vip_back.setOnClickListener { finish() }
        val mLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                //禁止 recycleview 滑动
                return false
            }
        }
        activity_open_vip_pingjia_rv.layoutManager = mLayoutManager
        // The orientation passed to MyRecyclerViewDivider is the opposite constant of each list's
        // own layout. The vertical review list gets HORIZONTAL with a 1dp theme-colored line, and
        // the horizontal package list gets VERTICAL with 8dp of white.
        activity_open_vip_pingjia_rv.addItemDecoration(
            MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1f), ContextCompat.getColor(this, R.color.theme_bg))
        )
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        activity_open_vip_rv.layoutManager = linearLayoutManager
        activity_open_vip_rv.addItemDecoration(
            MyRecyclerViewDivider(
                this,
                LinearLayoutManager.VERTICAL,
                ConvertUtils.dp2px(8f),
                ContextCompat.getColor(this, R.color.white)
            )
        )
        // Each pass copies one name, tag, text and head resource id into a PingJiaBean, so six
        // reviews result.
        for (i in 0..nameList.size - 1) {
            var bean = PingJiaBean()
            bean.setName(nameList[i])
            bean.setTag(tagList[i])
            bean.setContent(contentList[i])
            bean.setUrl(headList[i])
            pingjiaList.add(bean)
        }

        activity_open_vip_pingjia_rv.adapter =
            object : BaseQuickAdapter<PingJiaBean, BaseViewHolder>(R.layout.item_open_vip_pingjia, pingjiaList) {
                override fun convert(holder: BaseViewHolder?, item: PingJiaBean?) {
                    holder?.setText(R.id.item_open_vip_pingjia_name, item?.getName())
                    holder?.setText(R.id.item_open_vip_pingjia_tag, item?.getTag())
                    holder?.setText(R.id.item_open_vip_pingjia_content, item?.getContent())
                    // getUrl holds a drawable resource id from headList, not a web address, and
                    // head_icon is used as the placeholder.
                    ImageLoadUtils.loadImage(item?.getUrl(), holder?.getView<ImageView>(R.id.item_open_vip_pingjia_image), R.drawable.head_icon)
                }
            }
        // The minus button has a floor of 1: "3" becomes "2", and "1" shows a toast and stays. An
        // empty field is reset to "1". Each setText also fires the watcher, which recomputes the
        // total.
        activity_open_vip_cishu_minus.setOnClickListener {
            if (activity_open_vip_cishu_number.text.toString().length > 0) {
                if (activity_open_vip_cishu_number.text.toString().toInt() > 1) {
                    val number: Int = activity_open_vip_cishu_number.text.toString().toInt()
                    val newNumber = number - 1
                    activity_open_vip_cishu_number.setText("" + newNumber)
                    // This puts the cursor back at the end after setText, so typing continues
                    // after the digits.
                    activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
                } else {
                    MyToastUtils.showLongToast("最少购买一次!")

                }
            } else {
                activity_open_vip_cishu_number.setText("1")
                activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
            }

        }
        // The plus button caps the count at 999: "998" becomes "999", and "999" shows a toast. An
        // empty field is reset to "1".
        activity_open_vip_cishu_add.setOnClickListener {
            if (activity_open_vip_cishu_number.text.toString().length > 0) {
                val number: Int = activity_open_vip_cishu_number.text.toString().toInt()
                if (number < 999) {
                    val newNumber = number + 1
                    activity_open_vip_cishu_number.setText("" + newNumber)
                    activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
                } else {
                    MyToastUtils.showLongToast("一次最多购买999份!")
                }

            } else {
                activity_open_vip_cishu_number.setText("1")
                activity_open_vip_cishu_number.setSelection(activity_open_vip_cishu_number.text.toString().length)
            }

        }
        // This watcher runs after every change, whether typed, set by the plus and minus buttons,
        // or set by the mode switch. It keeps the count label and the total in step with the
        // field.
        activity_open_vip_cishu_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s?.toString()?.length!! > 0) {
                    // The count is wrapped in an orange font tag and rendered through
                    // Html.fromHtml, so only the number and unit are highlighted.
                    activity_open_vip_buy_alltime.setText(
                        Html.fromHtml(
                            "可使用共<font color=\"#FA991B\">" + s?.toString() + "份</font>"
                        )
                    )
                    // A total is only computed once getSinglePack has supplied a unit price, so in
                    // package mode, where singlePrice is cleared, only the count label changes.
                    if (singlePrice.length > 0) {
                        var price = BigDecimal(singlePrice)
                        var count = BigDecimal(s?.toString())
                        // The total is computed exactly with BigDecimal and rounded to one decimal
                        // place, half up. For example, price "9.9" times count "3" gives 29.70,
                        // shown as "29.7", and "0.25" times "3" gives 0.75, shown as "0.8".
                        activity_open_vip_buy_allmoney.setText(count.multiply(price).setScale(1, RoundingMode.HALF_UP).toString())
                    }

                } else {
                    // Clearing the field blanks both labels instead of showing a zero total.
                    activity_open_vip_buy_alltime.setText("")
                    activity_open_vip_buy_allmoney.setText("")
                }
            }
        })
        activity_open_vip_radiogroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                when (i) {
                    // Quantity mode clears packId and resets the count to "1". The watcher then
                    // runs with whatever singlePrice still holds, and getSinglePack's reply
                    // afterwards writes the unit price into the total label and sets packId.
                    R.id.activity_open_vip_radiocishu -> {
                        packId = ""
                        activity_open_vip_buy_allmoney.setText("")
                        activity_open_vip_buy_alltime.setText("")
                        activity_open_vip_cishu_number.setText("1")
                        activity_open_vip_rv_layout.visibility = View.GONE
                        activity_open_vip_cishu_layout.visibility = View.VISIBLE
                        showDialog()
                        getSinglePack()
                    }
                    // Package mode clears singlePrice as well as packId, so the total stays blank
                    // until a package is chosen, and then reloads the list.
                    R.id.activity_open_vip_radiotc -> {
                        activity_open_vip_rv_layout.visibility = View.VISIBLE
                        activity_open_vip_cishu_layout.visibility = View.GONE
                        activity_open_vip_buy_allmoney.setText("")
                        activity_open_vip_buy_alltime.setText("")
                        singlePrice = ""
                        packId = ""
                        hidden()
                        showDialog()
                        getPackageList()

                    }
                }
            }
        })
        // Each branch sets paytype and repaints both options, so exactly one of them carries the
        // selected marker.
        activity_open_vip_typegroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
                when (i) {
                    R.id.activity_open_vip_alipay -> {
                        paytype = "alipay"
                        MyUtils.setTextDrawable(
                            activity_open_vip_weixin,
                            wechatDrawable,
                            drawableRightNoSelect
                        )
                        MyUtils.setTextDrawable(
                            activity_open_vip_alipay,
                            aliDrawable,
                            drawableRightSelect
                        )
                    }
                    R.id.activity_open_vip_weixin -> {
                        paytype = "wechat"
                        MyUtils.setTextDrawable(
                            activity_open_vip_weixin,
                            wechatDrawable,
                            drawableRightSelect
                        )
                        MyUtils.setTextDrawable(
                            activity_open_vip_alipay,
                            aliDrawable,
                            drawableRightNoSelect
                        )
                    }
                }
            }
        })
        // Without a token, a login dialog is shown instead of buying. With a token, packId must be
        // set, and the mode is read from the quantity panel's visibility, not the checked radio
        // id.
        activity_open_vip_ok.setOnClickListener {
            if (mApp.token.length > 0) {
                if (packId.length == 0) {
                    MyToastUtils.showToast("请先选择购买的套餐!")
                } else if (paytype.length == 0) {
                    MyToastUtils.showToast("请选择支付方式!")
                } else {
                    if (activity_open_vip_cishu_layout.visibility == View.GONE) {
                        showDialog()
                        // In package mode the quantity is always "1". In quantity mode the typed
                        // count is sent as text.
                        getBuyInFor("1")
                    } else {
                        if (activity_open_vip_cishu_number.text.toString().length == 0) {
                            MyToastUtils.showToast("请填写购买份数!")
                        } else {
                            showDialog()
                            getBuyInFor(activity_open_vip_cishu_number.text.toString())
                        }
                    }
                }

            } else {
                showloginDialog()
            }
        }
        // This opens LookTextActivity with only a "title" extra.
        activity_open_vip_tiaokuan.setOnClickListener {

            var intent = Intent(this, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议");
            this.startActivity(intent)
        }
        // The package list loads first, matching the panels' starting state.
        showDialog()
        getPackageList()
    }


    /**
     * The request is made on the io scheduler and its reply handled on the main thread. The
     * response goes to OpenVipPackageListConsumer, which is given this activity, and the doOnError
     * branch dismisses the dialog and shows a generic error toast.
     */
    fun getPackageList() {
        ApiManage.getApi().getPackageList(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipPackageListErrorMapper)
            .doOnNext(OpenVipPackageListConsumer(this))
            .doOnError { dismissDialog(); MyToastUtils.showToast("服务异常!") }
            .subscribe()
    }

    /**
     * On success this stores the unit price and package id and shows the price as the total for
     * the default count of 1. A null reply, a code other than 1 (shown with the server's msg) and
     * missing data each end in a different toast, and every path dismisses the dialog first.
     */
    fun getSinglePack() {
        ApiManage.getApi().getSinglePackage(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipSinglePackErrorMapper)
            .doOnNext(object : Consumer<SinglePackageBean> {
                override fun accept(singlePackageBean: SinglePackageBean?) {
                    dismissDialog()
                    if (singlePackageBean != null) {
                        if (singlePackageBean.code == 1) {
                            if (singlePackageBean.data != null) {
                                singlePrice = singlePackageBean.data.price
                                activity_open_vip_buy_allmoney.setText(singlePrice)
                                packId = singlePackageBean.data.id
                            } else {
                                MyToastUtils.showToast("没有获取到套餐信息!")
                            }
                        } else {
                            MyToastUtils.showToast(singlePackageBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError { dismissDialog(); MyToastUtils.showToast("服务异常!") }
            .subscribe()

    }
    /**
     * This sends the selected packId, the quantity string and paytype to create an order. When
     * code is 1 and data is present, the same data field is read two ways: as JSON for WeChat, or
     * as a raw order string for Alipay.
     */
    fun getBuyInFor(num: String) {
        ApiManage.getApi().buyPack(packId, num,paytype)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipActivityGetBuyInForClosure)
            .doOnNext(object : Consumer<BuyPackBean> {
                override fun accept(buyPackBean: BuyPackBean?) {
                    dismissDialog()
                    if (buyPackBean != null) {
                        if (buyPackBean.code == 1) {
                            if (buyPackBean.data != null) {
                                // WeChat needs the app installed and a version that supports
                                // payment. If either check fails, only a toast is shown.
                                if (paytype == "wechat") {
                                    if (MyUtils.isWXAppInstalled()) {
                                        if (MyUtils.isWXSupport()) {
                                            val gson = Gson()
                                            // Gson parses whatever buyPackBean.data.toString()
                                            // yields, so the reply must produce JSON carrying the
                                            // fields copied into PayReq below.
                                            val beanback = gson.fromJson<WechatBackInForBean>(buyPackBean.data.toString(), WechatBackInForBean::class.java)
                                            val msgApi:IWXAPI = mApp.getMsgApi()
                                            val payRequest:PayReq = PayReq()
                                            payRequest.appId = beanback.appid
                                            payRequest.partnerId = beanback.partnerid
                                            payRequest.prepayId = beanback.prepayid
                                            payRequest.packageValue = beanback.getmPackage()
                                            payRequest.nonceStr = beanback.noncestr
                                            payRequest.timeStamp = beanback.timestamp
                                            payRequest.sign = beanback.sign
                                            // sendReq only hands the request to WeChat. No payment
                                            // result for this path is handled in this class.
                                            msgApi.sendReq(payRequest)
                                        } else {
                                            MyToastUtils.showToast("当前微信版本不支持支付功能,请升级!")
                                        }
                                    } else {
                                        MyToastUtils.showToast("该设备没有安装微信!")
                                    }
                                } else {
                                    zhifubaoPay(buyPackBean.data.toString())
                                }
                            } else {
                                MyToastUtils.showToast("获取支付信息失败!")
                            }
                        } else {
                            MyToastUtils.showToast(buyPackBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError { dismissDialog(); MyToastUtils.showToast("服务异常!") }
            .subscribe()
    }

    /**
     * PayTask.payV2 waits for the Alipay flow to finish and returns its result map, so it runs on
     * a new plain Thread. The map is passed back through mHandler, where the UI can be touched.
     */
    fun zhifubaoPay(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // 在子线程中发起支付
        val payThread = Thread(payRunnable)
        payThread.start()
    }
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, so handleMessage runs on the UI thread and can show toasts and call finish.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            // Every message is treated as a payV2 result map; the what value set in zhifubaoPay is
            // never checked.
            val result = msg.obj as Map<String, String>
            val payResult = PayResult(result)
            val resultInfo = payResult.getResult()// 同步返回需要验证的信息
            val resultStatus = payResult.getResultStatus()
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                MyToastUtils.showToast("支付成功")
                // On success App.isVip is set to "1", and main, order-record and profile events
                // are posted so those screens can refresh before this one closes.
                App.isVip = "1"
                EventBus.getDefault().post(MainEvent("updata"))
                EventBus.getDefault().post(OrderRecordEvent("pay"))
                EventBus.getDefault().post(MyEvent("pay"))
                finish()
            } else {
                // The failure toast appends the raw resultStatus and the memo from PayResult.
                MyToastUtils.showToast("支付失败" + resultStatus + "/" + payResult.getMemo())

            }
        }
    }
    /**
     * On the main thread, "exit" simply closes the screen. "login" repeats the buy button's checks
     * without the token check, so a purchase can continue once login is reported, using the
     * selection already on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OpenVipEvent) {
        if (mainEvent.type == "exit") {
            finish()
        }else if(mainEvent.type == "login"){
            if (packId.length == 0) {
                MyToastUtils.showToast("请先选择购买的套餐!")
            } else if (paytype.length == 0) {
                MyToastUtils.showToast("请选择支付方式!")
            } else {
                // As with the buy button, the mode is taken from the quantity panel's visibility:
                // when hidden, the quantity sent is "1".
                if (activity_open_vip_cishu_layout.visibility == View.GONE) {
                    showDialog()
                    getBuyInFor("1")
                } else {
                    if (activity_open_vip_cishu_number.text.toString().length == 0) {
                        MyToastUtils.showToast("请填写购买份数!")
                    } else {
                        showDialog()
                        getBuyInFor(activity_open_vip_cishu_number.text.toString())
                    }
                }
            }
        }
    }
}
