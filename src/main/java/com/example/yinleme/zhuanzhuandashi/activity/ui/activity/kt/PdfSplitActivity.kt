/*
 * Shows a file passed in as JSON through the intent, with its name, size and icon, lets the user
 * pick a split mode, and submits a split job. Tapping OK checks the user's allowance first. With a
 * token, getInfor fetches the profile; without one, the guest quota is checked. Either path
 * continues to getService, which fetches a server descriptor and passes it, with the multipart
 * body from getRequestBody, to UpSingleFileManager for "/pdf/split". The chosen mode lives in
 * page_type, which YemaCheckedChangeListener writes and getRequestBody reads when the body is
 * built.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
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
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * pdf分割
 */
class PdfSplitActivity : BaseActivity<BasePresent>() {
    /**
     * Parsed from the "data" intent extra in onCreate and then dereferenced with !!, so the
     * activity expects that extra to hold a valid FileInForBean.
     */
    var mBean: FileInForBean? = null
    /**
     * Taken from the "password" extra and sent unchanged as the "password" form field.
     */
    var pwd = ""
    var title = ""
    /**
     * Starts as "all", the code of the first type item, which is drawn checked at start.
     */
    var page_type = "all"

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_split)
        AndroidBug5497Workaround.assistActivity(this)
        val layout = findViewById<View>(R.id.layout_status_height)
        val layoutParams = layout.layoutParams
        // Sizes the spacer view to the status bar height by mutating its existing layout params in
        // place.
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson<FileInForBean>(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""
        val nameT = findViewById<TextView>(R.id.activity_pdf_split_name)
        // Names over 16 characters are cut to the first 16 plus "...", so a 20-character name
        // shows 16 characters and the ellipsis.
        if (mBean!!.name.length > 16) {
            nameT.text = mBean!!.name.substring(0, 16) + "..."
        } else {
            nameT.text = mBean!!.name
        }
        val sizeT = findViewById<TextView>(R.id.activity_pdf_split_size)
        sizeT.text = MyUtils.FormetFileSize(mBean!!.size)
        val imageI = findViewById<ImageView>(R.id.activity_pdf_split_image)
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this,
                MyUtils.getFileType(mBean?.path), 2), imageI, R.drawable.image_default)
        val titleT = findViewById<TextView>(R.id.activity_pdf_split_title)
        titleT.text = title
        val backI = findViewById<ImageView>(R.id.activity_pdf_split_back)
        backI.setOnClickListener { this.finish() }
        //类型列表
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_pdf_split_rv).layoutManager = gridLayoutManager
        // The list is wrapped in a Ref so the adapter, and through it YemaCheckedChangeListener
        // via yemianList.element, shares the same mutable list.
        val dList = Ref.ObjectRef<MutableList<GuGeTypeBean>>()
        dList.element = mutableListOf()
        // Pairs each label with the code at the same index in yemaCodeList, so both lists must
        // stay the same length. The property initializers run at construction, before onCreate,
        // even though they are declared below.
        for ((index, typeitem) in yemaTypeList.withIndex()) {
            val itemBean = GuGeTypeBean()
            itemBean.name = typeitem
            itemBean.code = yemaCodeList[index]
            if (index == 0) {
                itemBean.check = true
            }
            dList.element.add(itemBean)
        }
        // The adapter receives the activity itself, which the listener uses to write page_type and
        // to find the RecyclerView.
        val gugeAdapter = YemaAdapter(this@PdfSplitActivity, dList, R.layout.item_guge_list, dList.element)
        findViewById<RecyclerView>(R.id.activity_pdf_split_rv).adapter = gugeAdapter

        findViewById<RadioGroup>(R.id.activity_pdf_split_top_radiogro).setOnCheckedChangeListener(TopRadioCheckListener)
        findViewById<RadioGroup>(R.id.activity_pdf_split_bottom_radiogro).setOnCheckedChangeListener(BottomRadioCheckListener)

        //点击确定
        findViewById<TextView>(R.id.activity_pdf_split_ok).setOnClickListener {
            // Logged-in users go through the profile check. Guests may proceed only while the
            // stored "youkecishu" count is below App.youkecishu and the file length in bytes is at
            // most App.youkelimit megabytes (for example, a limit of 10 allows 10485760 bytes).
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else if (spUtils.getInt("youkecishu", 0) < App.youkecishu
                    && FileUtils.getFileLength(mBean?.path) <= ((App.youkelimit) * 1024 * 1024)) {
                showDialog()
                getService()
            } else {
                showVipHintDialog()
            }
        }
    }

    /**
     * 获取个人信息
     */
    fun getInfor() {
        // onErrorReturn replaces any request failure with an empty MyBean, which then falls
        // through the doOnNext branches; doOnError only sees exceptions thrown inside doOnNext
        // itself.
        ApiManage.getApi().getMy(mApp.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { MyBean() }
                .doOnNext(Consumer {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // Copies the profile into static App fields so the values are
                                // shared app-wide.
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.mobile = it.data.mobile
                                // VIP users are checked only against App.Viplimit megabytes, not a
                                // use count. Non-VIP users need both the "usercishu" count below
                                // App.usercishu and the size under App.userlimit.
                                if (it.data.isvip == "1") {
                                    if (it.data.vip != null && App.vip_type == "1") {
                                        val format = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds and is multiplied by 1000 to give
                                        // milliseconds before formatting as yyyy-MM-dd.
                                        val result = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, format)
                                        App.vipTime = it.data.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">$result" + "到期</font>"
                                    } else {
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }
                                    if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024 * 1024) {
                                        MyToastUtils.showToast("文件大小不能超过${App.Viplimit}M")
                                    } else {
                                        // The dialog is shown again because it was dismissed at
                                        // the top of this callback; getService's callback
                                        // dismisses it.
                                        showDialog()
                                        getService()
                                    }
                                } else {
                                    if (spUtils.getInt("usercishu", 0) < App.usercishu
                                            && FileUtils.getFileLength(mBean?.path) <= ((App.userlimit) * 1024 * 1024)) {
                                        showDialog()
                                        getService()
                                    } else {
                                        showVipHintDialog()
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }).doOnError(Consumer {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }).subscribe()
    }

    /**
     * 获取转换服务地址
     */
    fun getService() {
        // The hint is hidden before the request and shown again on every failure branch below.
        findViewById<TextView>(R.id.activity_pdf_split_hint).visibility = View.GONE
        ApiManage.getApi().getServiceAddress().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { ServiceAddressBean() }
                .doOnNext(Consumer {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                // The request body is built here, so the page_type and page-range
                                // text are read at the moment the server address arrives.
                                // getRequestBody may safely use bean.data because this branch has
                                // already checked it is non-null.
                                UpSingleFileManager.getInstance().showFileUpDialog(this@PdfSplitActivity, mBean, it, findViewById<TextView>(R.id.activity_pdf_split_hint), title,
                                        getRequestBody(it), "/pdf/split")
                            } else {
                                findViewById<TextView>(R.id.activity_pdf_split_hint).visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            findViewById<TextView>(R.id.activity_pdf_split_hint).visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_pdf_split_hint).visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }).doOnError(Consumer {
                    findViewById<TextView>(R.id.activity_pdf_split_hint).visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }).subscribe()
    }

    /**
     * 创建请求参数
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        // These random digits only feed file_key; the "userid" field is sent from mApp.loginUserId
        // instead.
        var userId = ""
        // 20 random digits, hashed below into the file key
        val random = SecureRandom()
        for (i in 0..19) {
            userId += random.nextInt(10).toString()
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.loginUserId)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        // The 20 digits are hashed to a hex MD5 string, giving a fresh key for each request.
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(userId))
        builder.addFormDataPart("page_type", page_type)
        // The page range is read from the edit text only in "appoint" mode; in every other mode,
        // including an empty page_type, an empty page_value is sent.
        if (page_type == "appoint") {
            builder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_split_yemaedit).getText().toString())
        } else {
            builder.addFormDataPart("page_value", "")
        }
        builder.addFormDataPart("password", pwd)
        val file = File(mBean?.path)
        // The whole file is streamed as octet-stream under its own file name in the "file" part.
        val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        builder.addFormDataPart("file", file.name, fileBody)
        return builder.build()
    }

    //业务
    var yemaTypeList = mutableListOf("转换每一页", "转换指定页")
    /**
     * Holds the server codes matching yemaTypeList by index; the chosen code becomes page_type.
     */
    var yemaCodeList = mutableListOf("all", "appoint")

    override fun onDestroy() {
        super.onDestroy()
        UpSingleFileManager.getInstance().cleanData()
    }
}
