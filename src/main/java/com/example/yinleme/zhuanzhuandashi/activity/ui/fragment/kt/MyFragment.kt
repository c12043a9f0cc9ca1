/*
 * Drives the "my" tab inside MainActivity: it shows the user's name, avatar and membership state,
 * sends taps to other screens, and shows whether a newer app version exists. getInfor fetches the
 * profile from the server and copies it both into this fragment's fields and into App's static
 * fields. updataView later rebuilds the screen from those App fields. The fragment's fields are
 * passed as intent extras to the profile and order screens. When the view is created, and each
 * time the fragment is unhidden, the profile is fetched (only if a token exists) and the version
 * is checked. Between those times, EventBus events redraw the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AboutActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FeedBackActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.IssueActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OrderRecordActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PersonalInforActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TuiJianActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseFragment
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(){
    /**
     * Set in onViewCreated by casting the host activity, so the cast throws if any other activity
     * hosts this fragment. Its showloginDialog and checkVersion are what the login-guarded taps
     * and the update row call.
     */
    var mainActivity: MainActivity?=null
    /**
     * Profile values cached by getInfor, updataView or mainEvent. The click handlers read them as
     * intent extras, so screens opened before any of these run receive the initial values.
     */
    var name: String = ""
    /**
     * Kept as a string: "1" marks a member, and "0" is the initial and signed-out value.
     */
    var isVip = "0"
    /**
     * Expiry as the server's seconds string. getInfor sets it only for vip_type "1"; in every
     * other case it keeps its previous value.
     */
    var vipTime = ""
    /**
     * Parsed as HTML when the user is a member. The initial text is the same one shown to
     * non-members and restored on sign-out.
     */
    var vipTimeText = "您尚不是会员"
    var head: String = ""
    var phone = ""
    /** The requests in flight; cleared with the view, so no answer reaches a fragment without one. */
    val disposables = CompositeDisposable()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity=activity as MainActivity
        // Registered here and unregistered in onDestroyView, so mainEvent, which calls
        // requireView, runs only while a view exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<LinearLayout>(R.id.fragment_my_guanyu).setOnClickListener {
            var intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
        }
        // The head row and the avatar image below behave the same way. Without a token they ask
        // MainActivity for the login dialog; with one they open the profile screen with all six
        // cached values.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout).setOnClickListener {
            if(mApp.token.isEmpty()){
                mainActivity?.showloginDialog()
            }else{
                var intent=Intent(activity,PersonalInforActivity::class.java)
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                intent.putExtra("phone",phone)
                startActivity(intent)
            }
        }
        requireView().findViewById<ImageView>(R.id.fragment_my_head).setOnClickListener {
            if(mApp.token.isEmpty()){
                mainActivity?.showloginDialog()
            }else{
                var intent=Intent(activity,PersonalInforActivity::class.java)
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                intent.putExtra("phone",phone)
                startActivity(intent)
            }
        }
        requireView().findViewById<TextView>(R.id.fragment_my_vip).setOnClickListener {
            var intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fenxiang).setOnClickListener {
            var intent = Intent(activity, TuiJianActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu).setOnClickListener {
            var intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_fankui).setOnClickListener {
            var intent = Intent(activity, FeedBackActivity::class.java)
            startActivity(intent)
        }
        // Same login guard, but the order screen receives the cached values except phone.
        requireView().findViewById<LinearLayout>(R.id.fragment_my_dingdan).setOnClickListener {
            if(mApp.token.isNotEmpty()){
                var intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name",name)
                intent.putExtra("isVip",isVip)
                intent.putExtra("vipTime",vipTime)
                intent.putExtra("vipTimeText",vipTimeText)
                intent.putExtra("head",head)
                startActivity(intent)
            }else{
                mainActivity?.showloginDialog()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_wenti).setOnClickListener {
            var intent = Intent(activity, IssueActivity::class.java)
            startActivity(intent)
        }
        // This row hands the real update check to MainActivity; the fragment's own checkVersion
        // only toggles the two hint labels.
        requireView().findViewById<LinearLayout>(R.id.fragment_updata).setOnClickListener {
            mainActivity?.checkVersion()
        }
        // The profile loads only with a token, while the version check below runs for everyone.
        if(mApp.token.isNotEmpty()){
            getInfor()
        }
        checkVersion()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Runs the request on the io scheduler and handles the result on the main thread.
     * onErrorReturn swaps any upstream error for a new UpDataBean, so failures arrive in doOnNext
     * rather than doOnError. Labels change only when code is 1 and data is present.
     */
    fun checkVersion() {
        disposables.add(ApiManage.getApi().checkVersion()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    UpDataBean()
                }
                .doOnNext {
                    if(it!=null){
                        if(it.code==1){
                            if(it.data!=null){
                                // Example: server version_code 12 against installed 11 hides the
                                // first hint and shows hint2. Server 11 against installed 11 shows
                                // the first hint and hides hint2.
                                if(it.data.version_code>AppUtils.getAppVersionCode()){
                                    requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility=View.GONE
                                    requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility=View.VISIBLE
                                }else{
                                    requireView().findViewById<TextView>(R.id.fragment_updata_hint).visibility=View.VISIBLE
                                    requireView().findViewById<TextView>(R.id.fragment_updata_hint2).visibility=View.GONE
                                }
                            }
                        }
                    }
                }
                .doOnError {

                }
                .subscribe())
    }
    /**
     * Fetches the profile for mApp.token. MyFragmentGetInforClosure maps upstream errors before
     * doOnNext. On code 1 with data, the result is stored locally and in App, and then the
     * membership line is built.
     */
    fun getInfor() {
        disposables.add(ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(MyFragmentGetInforClosure)
                .doOnNext {
                    // Closes the loading dialog that onHiddenChanged or the pay event opened. The
                    // error branch below does the same, so both paths close it.
                    dismissDialog()
                    if(it==null){
                        MyToastUtils.showToast("获取我的信息失败!")
                    }else{
                        if(it.code==1){
                            if(it.data!=null){
                                name=it.data.nickname
                                isVip=it.data.isvip
                                requireView().findViewById<TextView>(R.id.fragment_my_name).text=name
                                head=it.data.avatar
                                phone=it.data.mobile
                                ImageLoadUtils.loadCircleCropImage(it.data.avatar,requireView().
                                        findViewById<ImageView>(R.id.fragment_my_head),R.drawable.head_icon)
                                requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility=View.VISIBLE
                                requireView().findViewById<TextView>(R.id.fragment_my_time).visibility=View.VISIBLE
                                // These App copies let updataView rebuild the same state later
                                // without another request.
                                App.isVip=it.data.isvip
                                App.vip_type=it.data.vip_type
                                App.vip_times=it.data.vip_times
                                App.free_times=it.data.free_times
                                App.name=name
                                App.head=head
                                App.mobile=phone
                                // A member with vip_type "1" and a vip object gets an expiry date.
                                // Every other member gets a remaining-count line built from
                                // App.vip_times, which was set just above.
                                if(it.data.isvip=="1"){
                                    if(it.data.vip!=null&&App.vip_type=="1"){
                                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds, so it is multiplied by 1000 and
                                        // formatted as yyyy-MM-dd in the device time zone.
                                        // Example: "86400" becomes 86,400,000 ms, which is
                                        // 1970-01-02 in UTC.
                                        val millis2String = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, simpleDateFormat)
                                        vipTime=it.data.vip.exptime
                                        vipTimeText="会员：<font color=\"#FB4F4B\">${millis2String}到期</font>"
                                        App.vipTime=vipTime
                                        App.vipTimeText=vipTimeText
                                        requireView().findViewById<TextView>(R.id.fragment_my_time).text=Html.fromHtml(vipTimeText)
                                    }else{
                                        vipTimeText="会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                        App.vipTimeText=vipTimeText
                                        requireView().findViewById<TextView>(R.id.fragment_my_time).text=Html.fromHtml(App.vipTimeText)
                                    }
                                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text="续费会员"
                                }else{
                                    // Non-members get plain text here, not HTML.
                                    requireView().findViewById<TextView>(R.id.fragment_my_time).text="您尚不是会员"
                                    requireView().findViewById<TextView>(R.id.fragment_my_vip).text="开通会员"
                                }
                            }else{
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        }else{
                            // Any code other than 1 shows the server's own message.
                            MyToastUtils.showToast(it.msg)
                        }
                    }
                }
                .doOnError {
                    // Reached for errors raised after onErrorReturn, for example inside the
                    // doOnNext handler.
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .subscribe())
    }
    /**
     * Showing or hiding the fragment does not call onViewCreated again, so each reveal refreshes
     * here. With a token, it shows the dialog that getInfor's handlers dismiss.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            }
            checkVersion()
        }
    }
    /**
     * Unregistering here pairs with registering in onViewCreated. clear, unlike dispose, leaves
     * the container usable, so a later view of the same instance can add requests again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        disposables.clear()
    }
    /**
     * ThreadMode.MAIN lets the handler touch views directly. "login" and "updata" rebuild the
     * screen from App fields. "pay" shows member state at once and then refetches. Any other type
     * resets to the signed-out display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun mainEvent(mainEvent: MyEvent) {
        if(mainEvent.type=="login"||mainEvent.type=="updata"){
            updataView()
        }else{
            if(mainEvent.type=="pay"){
                // Set before the refetch so the screen and the extras read as a member while the
                // request runs.
                isVip="1"
                requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility=View.VISIBLE
                requireView().findViewById<TextView>(R.id.fragment_my_vip).text="续费会员"
                requireView().findViewById<TextView>(R.id.fragment_my_time).text=""
                showDialog()
                getInfor()
            }else{
                // Signed-out reset. It clears the cached values that the click handlers pass on,
                // except phone.
                requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility=View.GONE
                requireView().findViewById<TextView>(R.id.fragment_my_time).text="登录后畅享更多功能"
                requireView().findViewById<TextView>(R.id.fragment_my_name).text="立即登录"
                ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon,requireView().findViewById<ImageView>(R.id.fragment_my_head),R.drawable.head_icon)
                name=""
                isVip="0"
                vipTime=""
                vipTimeText="您尚不是会员"
                head=""
            }
        }
    }
    /**
     * Reads only App's static fields, so it shows whatever getInfor or another writer stored last.
     * vipTime and vipTimeText are copied only for members; otherwise they keep their previous
     * values.
     */
    fun updataView(){
        name=App.name
        isVip=App.isVip
        requireView().findViewById<TextView>(R.id.fragment_my_name).text=name
        head=App.head
        phone=App.mobile
        ImageLoadUtils.loadCircleCropImage(head,requireView().
                findViewById<ImageView>(R.id.fragment_my_head),R.drawable.head_icon)
        requireView().findViewById<TextView>(R.id.fragment_my_vip).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_my_time).visibility=View.VISIBLE
        if(App.isVip=="1"){
            vipTime=App.vipTime
            vipTimeText=App.vipTimeText
            requireView().findViewById<TextView>(R.id.fragment_my_time).text=Html.fromHtml(App.vipTimeText)
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text="续费会员"
        }else{
            requireView().findViewById<TextView>(R.id.fragment_my_time).text="您尚不是会员"
            requireView().findViewById<TextView>(R.id.fragment_my_vip).text="开通会员"
        }
    }
}
