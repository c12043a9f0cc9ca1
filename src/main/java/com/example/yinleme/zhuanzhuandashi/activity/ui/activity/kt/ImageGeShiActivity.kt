/*
 * Lets the user pick a target image format for a file passed in by intent and sends the file off
 * for conversion. onCreate fills the screen from the intent's JSON bean and keeps the chosen
 * format's path in endPath. On the convert tap it picks a route: signed-in users go through
 * getInfor, which refreshes the shared App account fields and checks VIP or free-use limits, while
 * guests are checked against a locally stored count and a size limit. Every allowed route ends in
 * getService, which fetches a conversion server and hands it, with getRequestBody's multipart body
 * and endPath, to UpSingleFileManager. onDestroy clears that manager's data.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat

import okhttp3.RequestBody

/**
 * 图片转换格式
 */
class ImageGeShiActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Shown in the header and passed on to the upload dialog.
     */
    private var title: String = ""
    /**
     * Parsed from the "data" extra; name, size and path are read from it without null checks, so
     * later code assumes it is present.
     */
    var mBean: FileInForBean? = null
    var pwd: String = ""
    /**
     * Starts on the JPG path to match the default radio choice, and is replaced whenever another
     * format is checked; getService passes its current value to the upload manager.
     */
    var endPath = "/img/img2jpg"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_ge_shi)

        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)

        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""
        // Names longer than 16 characters are cut to the first 16 plus "...", so a 20-character
        // name shows 16 characters and the dots; the !! throws if the bean or its name is null.
        findViewById<TextView>(R.id.activity_image_geshi_name).text =
            if (mBean?.name?.length!! > 16) {
                mBean?.name?.substring(0, 16) + "..."
            } else {
                mBean?.name
            }
        // The !! makes a missing size throw here rather than show an empty label.
        findViewById<TextView>(R.id.activity_image_geshi_size).text =
            MyUtils.FormetFileSize(mBean?.size!!)


        ImageLoadUtils.loadImage(mBean?.path, findViewById(R.id.activity_image_geshi_image), R.drawable.image_default)
        findViewById<TextView>(R.id.activity_image_geshi_title).text = title
        findViewById<ImageView>(R.id.activity_image_geshi_back).setOnClickListener {
            finish()
        }
        // An id not in this list leaves endPath unchanged.
        findViewById<RadioGroup>(R.id.activity_image_geshi_geshi).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId) {
                R.id.activity_image_geshi_jpg -> endPath = "/img/img2jpg"
                R.id.activity_image_geshi_png -> endPath = "/img/img2png"
                R.id.activity_image_geshi_bmp -> endPath = "/img/img2bmp"
                R.id.activity_image_geshi_icon -> endPath = "/img/img2icon"
            }
        }

        //点击转换
        findViewById<TextView>(R.id.activity_image_geshi_ok).setOnClickListener{
            // A non-empty token counts as signed in: limits are then checked on the server's
            // account data inside getInfor, not here.
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else {
                // Guests may convert only while the stored "youkecishu" count is below
                // App.youkecishu and the file is no larger than App.youkelimit megabytes,
                // converted to bytes, e.g. a limit of 10 allows up to 10485760 bytes.
                if (spUtils.getInt("youkecishu", 0) < App.youkecishu &&
                    FileUtils.getFileLength(mBean?.path) <= App.youkelimit * 1024 * 1024) {
                    showDialog()
                    getService()
                } else showVipHintDialog()
            }
        }
    }

    /**
     * Refreshes the user's account data, copies it into the static App fields, then decides
     * whether the conversion may proceed.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                // A failed request is replaced by an empty MyBean, so the failure arrives in
                // doOnNext and is handled by its branches.
                MyBean()
            }
            .doOnNext{
                // Closes the dialog opened by the click handler; the branches that go on reopen it
                // before calling getService.
                dismissDialog()
                if (null != it) {
                    if (it.code == 1) {
                        if (null != it.data) {
                            //是否为Vip
                            App.isVip = it.data.isvip
                            //Vip类型，1按到期时间，其余按次数
                            App.vip_type = it.data.vip_type
                            //Vip剩余次数
                            App.vip_times = it.data.vip_times
                            //剩余免费次数
                            App.free_times = it.data.free_times
                            //用户名字
                            App.name = it.data.nickname
                            //用户头像
                            App.head = it.data.avatar
                            //用户手机号
                            App.mobile = it.data.mobile
                            if (it.data.isvip == "1") {
                                //会员
                                if (null != it.data.vip) {
                                    // Type "1" means the VIP expires at a date; any other type
                                    // counts remaining uses.
                                    if (App.vip_type == "1") {
                                        val simpleDateFormatTime = SimpleDateFormat("yyyy-MM-dd")
                                        val times = it.data.vip.exptime
                                        // exptime is in seconds, so it is multiplied by 1000 for
                                        // milliseconds before formatting as yyyy-MM-dd.
                                        val time = TimeUtils.millis2String(times.toLong() * 1000, simpleDateFormatTime)
                                        App.vipTime = times
                                        // The text holds HTML font markup, so it is meant to be
                                        // rendered as HTML.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">$time" + "到期</font>"
                                    } else {
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }
                                } else {
                                    App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                }

                                // VIP files are limited to App.Viplimit megabytes; a larger file
                                // only shows a toast and stops.
                                if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024 * 1024) {
                                    MyToastUtils.showToast("文件大小不能超过" + App.Viplimit + "M")
                                    return@doOnNext
                                }
                                showDialog()
                                getService()
                            } else {
                                //免费次数没有用完，并且文件不超过用户免费额度时
                                if (spUtils.getInt("usercishu", 0) < App.usercishu &&
                                    FileUtils.getFileLength(mBean?.path) <= App.userlimit * 1024 * 1024) {
                                    showDialog()
                                    getService()
                                } else showVipHintDialog()
                            }
                        } else
                            MyToastUtils.showToast("获取我的信息失败!")
                    } else
                        MyToastUtils.showToast(it.msg)
                } else
                    MyToastUtils.showToast("获取我的信息失败!")
            }
            .doOnError{
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe()
    }



    /**
     * Gets a conversion server address and, on success, opens the upload dialog. The hint view is
     * hidden at the start and shown again on every failure branch.
     */
    fun getService() {
        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.GONE
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                // As in getInfor, a failed request is turned into an empty bean and handled by the
                // doOnNext branches.
                ServiceAddressBean()
            }
            .doOnNext{
                dismissDialog()
                if (null != it) {
                    if (it.code == 1) {
                        if (null != it.data) {
                            // The manager receives the file bean, the server response, the hint
                            // view, the title, the form body and the format path.
                            UpSingleFileManager.getInstance().showFileUpDialog(
                                this,
                                mBean,
                                it,
                                findViewById(R.id.activity_image_geshi_hint),
                                title,
                                getRequestBody(it),
                                endPath
                            )
                        } else {
                            findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError{
                findViewById<TextView>(R.id.activity_image_geshi_hint).visibility = View.VISIBLE
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }


    /**
     * Builds the multipart form for the upload, using the server's secret and id from the address
     * response.
     */
    fun getRequestBody(bean: ServiceAddressBean): okhttp3.MultipartBody {
        // 创建MultipartBody.Builder，用于添加请求的数据
        var key = ""
        // Twenty digits from 0 to 9 are drawn and joined into a 20-character string, which is then
        // MD5-hashed into the file_key.
        val random = SecureRandom()
        for (i in 0 until 20) { //获取0-9的随机数
            val result = random.nextInt(10)
            key = key + result
        }

        val builder = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.loginUserId)
        // bean.data is read with no null check; getService calls this only after it has confirmed
        // that data is not null.
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        // Throws if mBean is null; the file itself is read from this path when the body is sent.
        val file = File(mBean!!.path)

        // The file is sent as generic binary under its own file name.
        val requestFile = RequestBody.create(okhttp3.MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, requestFile)
        return builder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the upload manager's data when the screen closes, since the manager is a shared
        // singleton.
        UpSingleFileManager.getInstance().cleanData()
    }
}
