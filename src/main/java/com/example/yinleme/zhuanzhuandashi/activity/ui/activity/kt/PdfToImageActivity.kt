/*
 * Lets the user set options for turning one document into images, rotating a PDF or pulling images
 * out of a PDF, then sends the file and those options to a conversion server. The title passed in
 * the intent decides which option panels show and which list fills the grid. Later it also decides
 * which form fields and endpoint path the upload uses. Pressing confirm runs a quota check:
 * signed-in users go through getInfor, which refreshes account state before calling getService,
 * while guests are checked against a local counter and size cap and go straight to getService.
 * getService fetches a server address and hands the file, the body from getRequestBody and the
 * path from getEndPath to UpSingleFileManager. The option fields are plain strings read only when
 * the body is built, so their values at confirm time are what the server receives.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.GuGeTypeBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Screen for the image and rotation tools; createPresenter returns a new BasePresent on each call.
 */
class PdfToImageActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_image)
        AndroidBug5497Workaround.assistActivity(this)
        // The spacer view at the top is sized to the status bar height so the custom title bar
        // sits below it.
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        // mBean comes from the JSON in the "data" extra; later lines dereference its name, size
        // and path with !!, so the extra must carry those fields.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""

        // The title picks the layout. "PDF图片获取" hides the fangshi and zhiliang panels and shows
        // geshi. "PDF旋转" hides all three panels and the page edit, and relabels the yema title.
        // Any other title keeps the layout's defaults.
        if (title == "PDF图片获取") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.VISIBLE
        } else if (title == "PDF旋转") {
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_fangshi_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_zhiliang_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_pdf_to_image_geshi_layout).visibility = View.GONE
            findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).visibility = View.GONE
            findViewById<TextView>(R.id.activity_pdf_to_image_yema_title).text = "方向选择"
        }


        // Names longer than 16 characters are cut: a 20-character name shows its first 16
        // characters followed by "...".
        findViewById<TextView>(R.id.activity_pdf_to_image_name).text = if (mBean?.name!!.length > 16) mBean?.name?.substring(0, 16) + "..." else mBean?.name
        findViewById<TextView>(R.id.activity_pdf_to_image_size).text = MyUtils.FormetFileSize(mBean?.size!!)
        // The file icon is chosen from the file type read off the path, with image_default as the
        // fallback drawable.
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean?.path), 2), findViewById<ImageView>(R.id.activity_pdf_to_image_image), R.drawable.image_default)
        findViewById<TextView>(R.id.activity_pdf_to_image_title).text = title
        findViewById<ImageView>(R.id.activity_pdf_to_image_back).setOnClickListener { finish() }
        // Options are laid out three per row with a 15dp divider between cells.
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f)))
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).layoutManager = gridLayoutManager
        // The first entry of either list starts checked, which matches the field defaults:
        // yemaCodeList[0] is "all", the initial page_type, and xuanzhuanCodeList[0] is "90", the
        // initial data_format.
        val mList = ArrayList<GuGeTypeBean>()
        if (title == "PDF旋转") {
            for ((index, value) in xuanzhuanTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = value
                // Names and codes are paired by index, so each code list must be at least as long
                // as its name list and kept in the same order, or get(index) throws.
                bean.code = xuanzhuanCodeList.get(index)
                if (index == 0) {
                    bean.check = true
                }
                mList.add(bean)
            }
        } else {
            for ((index, value) in yemaTypeList.withIndex()) {
                val bean = GuGeTypeBean()
                bean.name = value
                bean.code = yemaCodeList.get(index)
                if (index == 0) {
                    bean.check = true
                }
                mList.add(bean)
            }
        }


        // The grid adapter receives the option list built above.
        findViewById<RecyclerView>(R.id.activity_pdf_to_image_rv).adapter = GuGeAdapter(this, AtomicReference(mList), R.layout.item_guge_list, mList)

        // Each radio id maps to the quality string sent to the server; an id outside the three
        // cases leaves data_quality unchanged.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_zhiliang).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.activity_pdf_to_image_dizhixiang -> data_quality = "0"
                R.id.activity_pdf_to_image_zhongzhiliang -> data_quality = "50"
                R.id.activity_pdf_to_image_gaozhiliang -> data_quality = "100"
            }
        }

        // merge_all takes "0", "1" or "2" by radio id and is only sent for the document-to-image
        // titles.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_fangshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_zongxiang -> merge_all = "2"
                R.id.activity_pdf_to_image_hexiang -> merge_all = "1"
                R.id.activity_pdf_to_image_yiye -> merge_all = "0"
            }
        }

        // geshi is only sent as data_format under the "PDF图片获取" title.
        findViewById<RadioGroup>(R.id.activity_pdf_to_image_geshi).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_pdf_to_image_geshi_jpg -> geshi = "jpg"
                R.id.activity_pdf_to_image_geshi_png -> geshi = "png"
                R.id.activity_pdf_to_image_geshi_bmp -> geshi = "bmp"
            }
        }


        findViewById<TextView>(R.id.activity_pdf_to_image_ok).setOnClickListener {
            // A non-empty token marks a signed-in user, whose quota is decided by getInfor after a
            // server round trip.
            if (mApp!!.token.length > 0) {
                showDialog()
                getInfor()
            } else {
                // Guests need both a local count below App.youkecishu and a file no larger than
                // App.youkelimit megabytes; with a limit of 10 that is 10 × 1024 × 1024 =
                // 10,485,760 bytes. Failing either shows the VIP hint dialog instead of uploading.
                if (spUtils!!.getInt("youkecishu", 0) < App.youkecishu) {
                    if (FileUtils.getFileLength(mBean?.path)!! <= App.youkelimit * 1024 * 1024) {
                        showDialog()
                        getService()
                    } else {
                        showVipHintDialog()
                    }
                } else {
                    showVipHintDialog()
                }
            }

        }
    }

    fun getInfor() {
        // Fetches the account for the current token on the io scheduler and handles the result on
        // the main thread. It refreshes App's static account fields, then applies the VIP or
        // regular-user limits before calling getService. The loading dialog opened by the click
        // handler is dismissed first in every branch.
        ApiManage.getApi().getMy(mApp!!.token)!!.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfToImageGetInforErrorMapper)
                .doOnNext { myBean ->
                    dismissDialog()
                    // A null bean is handled the same way as a failed request, with a failure
                    // toast and no upload.
                    if (myBean != null) {
                        if (myBean.code == 1) {
                            if (myBean.data != null) {
                                // These values are written into App's static fields, so other
                                // screens read the refreshed account state from there.
                                App.isVip = myBean.data.isvip
                                App.vip_type = myBean.data.vip_type
                                App.vip_times = myBean.data.vip_times
                                App.free_times = myBean.data.free_times
                                App.name = myBean.data.nickname
                                App.head = myBean.data.avatar
                                App.mobile = myBean.data.mobile
                                // VIP users skip the usage counter and are only checked against
                                // App.Viplimit megabytes.
                                if (myBean.data.isvip == "1") {
                                    if (myBean.data.vip != null && App.vip_type == "1") {
                                        val df = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds, so it is multiplied by 1000 to
                                        // get the milliseconds TimeUtils expects before formatting
                                        // as yyyy-MM-dd.
                                        val dateTime = TimeUtils.millis2String(myBean.data.vip!!.exptime.toLong() * 1000, df)
                                        App.vipTime = myBean.data.vip!!.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + dateTime + "到期</font>"
                                    } else {
                                        // When there is no dated VIP record, or vip_type is not
                                        // "1", the text shows the remaining vip_times count
                                        // instead of an expiry date.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    // An oversized file for a VIP only shows a size toast, not the
                                    // VIP hint dialog the other paths use.
                                    if (FileUtils.getFileLength(mBean?.path) > App.Viplimit * 1024 * 1024) {
                                        MyToastUtils.showToast("文件大小不能超过" + App.Viplimit + "M")
                                    } else {
                                        // The dialog is shown again because it was dismissed at
                                        // the start of this callback; getService dismisses it when
                                        // its own request returns.
                                        showDialog()
                                        getService()
                                    }

                                } else {
                                    // Signed-in non-VIP users are checked against the local
                                    // "usercishu" count and App.userlimit, the same pattern as the
                                    // guest path with its own limits.
                                    if (spUtils!!.getInt("usercishu", 0) < App.usercishu) {
                                        if (FileUtils.getFileLength(mBean?.path)!! <= App.userlimit * 1024 * 1024) {
                                            showDialog()
                                            getService()
                                        } else {
                                            showVipHintDialog()
                                        }
                                    } else {
                                        showVipHintDialog()
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        } else {
                            MyToastUtils.showToast(myBean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }
                .subscribe()
    }

    /**
     * Requests a conversion server address and, on success, passes everything UpSingleFileManager
     * needs to upload and report back.
     */
    fun getService() {
        // The hint is hidden before the request; every failure branch shows it again, and on
        // success the hint view itself is handed to the upload manager.
        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.GONE
        ApiManage.getApi().getServiceAddress()!!.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfToImageGetServiceErrorMapper)
                .doOnNext { serviceAddressBean ->
                    dismissDialog()
                    if (serviceAddressBean != null) {
                        if (serviceAddressBean.code == 1) {
                            if (serviceAddressBean.data != null) {
                                // getRequestBody and getEndPath are evaluated here, so the form
                                // reflects the option fields and page edit text at the moment the
                                // address arrives.
                                UpSingleFileManager.getInstance().showFileUpDialog(this, mBean, serviceAddressBean, findViewById<TextView>(R.id.activity_pdf_to_image_hint), title, getRequestBody(serviceAddressBean), getEndPath())
                            } else {
                                findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                            MyToastUtils.showToast(serviceAddressBean.msg)
                        }
                    } else {
                        findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    findViewById<TextView>(R.id.activity_pdf_to_image_hint).visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }

    /**
     * Maps the screen title to the server path; a title outside these six cases returns the empty
     * string.
     */
    fun getEndPath(): String {
        var result = ""
        when (title) {
            "PDF转图片" -> result = "/doc/pdf2img"
            "PPT转图片" -> result = "/doc/ppt2img"
            "Word转图片" -> result = "/doc/word2img"
            "PDF旋转" -> result = "/pdf/pdfrotate"
            "PDF图片获取" -> result = "/pdf/extractimage"
            "Excel转图片" -> result = "/doc/excel2img"
        }
        return result
    }


    /**
     * Builds the multipart form: shared identity fields first, then fields chosen by title, then
     * the file itself.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var rand = ""
        // Builds a 20-digit random string; each step truncates a value in [0, 10) to one digit, so
        // 0.73 gives 7. Its MD5 hex becomes file_key.
        for (i in 0..19) {
            rand += (Math.random() * 10).toInt()
        }
        val bilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // userid comes from the app, while AppSecret and serverid come from the address response,
        // so each upload is tied to the server that was just returned.
        bilder.addFormDataPart("userid", mApp!!.loginUserId)
        bilder.addFormDataPart("AppSecret", bean!!.data.appSecret)
        bilder.addFormDataPart("serverid", bean!!.data.serverid)
        bilder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(rand))
        when (title) {
            "PDF转图片" -> {
                bilder.addFormDataPart("data_format", "jpg")
                bilder.addFormDataPart("page_type", page_type)
                // page_value is always sent; it carries the edit text only when page_type is
                // "appoint" and is empty otherwise.
                if (page_type == "appoint") {
                    bilder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    bilder.addFormDataPart("page_value", "")
                }

                bilder.addFormDataPart("merge_all", merge_all)
                bilder.addFormDataPart("data_quality", data_quality)
                // The password goes with the PDF titles only; the PPT, Word and Excel cases never
                // send it.
                bilder.addFormDataPart("password", pwd)
            }

            "PPT转图片" -> {
                bilder.addFormDataPart("data_format", "jpg")
                bilder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    bilder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    bilder.addFormDataPart("page_value", "")
                }

                bilder.addFormDataPart("merge_all", merge_all)
                bilder.addFormDataPart("data_quality", data_quality)

            }
            "Word转图片" -> {
                bilder.addFormDataPart("data_format", "jpg")
                bilder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    bilder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    bilder.addFormDataPart("page_value", "")
                }

                bilder.addFormDataPart("merge_all", merge_all)
                bilder.addFormDataPart("data_quality", data_quality)

            }
            "PDF旋转" -> {
                // For rotation, data_format carries the rotation code ("90", "270" or "180")
                // rather than an image type.
                bilder.addFormDataPart("data_format", data_format)
                bilder.addFormDataPart("password", pwd)
            }
            "PDF图片获取" -> {
                // Image extraction sends the chosen geshi as data_format and has no merge or
                // quality fields.
                bilder.addFormDataPart("data_format", geshi)
                bilder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    bilder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    bilder.addFormDataPart("page_value", "")
                }
                bilder.addFormDataPart("password", pwd)
            }
            "Excel转图片" -> {
                bilder.addFormDataPart("data_format", "jpg")
                bilder.addFormDataPart("page_type", page_type)
                if (page_type == "appoint") {
                    bilder.addFormDataPart("page_value", findViewById<EditText>(R.id.activity_pdf_to_image_yemaedit).text.toString())
                } else {
                    bilder.addFormDataPart("page_value", "")
                }

                bilder.addFormDataPart("merge_all", merge_all)
                bilder.addFormDataPart("data_quality", data_quality)
            }
        }

        // The file is attached last as an octet-stream part under its own file name, read from the
        // path stored in mBean.
        val file = File(mBean?.path)
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        bilder.addFormDataPart("file", file.name, requestFile)
        return bilder.build()
    }

    /**
     * Set once in onCreate from the intent and read by the click handler, the quota checks and the
     * request body.
     */
    var mBean: FileInForBean? = null
    /**
     * Display names for the grid; each lines up by index with the code list below it.
     */
    var yemaTypeList: List<String> = mutableListOf("转换每一页", "转换奇数页", "转换偶数页", "转换指定页")
    var yemaCodeList: List<String> = mutableListOf("all", "odd", "even", "appoint")
    /**
     * Rotation names, paired by index with the codes sent as data_format.
     */
    var xuanzhuanTypeList: List<String> = mutableListOf("顺时针90度", "逆时针90度", "180度")
    var xuanzhuanCodeList: List<String> = mutableListOf("90", "270", "180")
    /**
     * Screen title from the intent; compared by exact string in onCreate, getEndPath and
     * getRequestBody.
     */
    var title = ""
    /**
     * Password from the intent, sent only with the PDF titles.
     */
    var pwd = ""


    var page_type = "all"//	页码设置：all=转换所有页,odd=转换奇数页,even=转换偶数页,appoint=指定页码(该模式下，必须传入page_value的值)
    var page_value = "" //	指定页码
    var merge_all = "0"//	合并图片设置：0、1、2
    var data_quality = "100"//	图片质量：0=低质量，100=标准高清质量， 50=中等质量
    var geshi = "jpg"//	图片生成的图片类型 jpg=jpg文件 bmp=bmp文件 png=png文件 默认jpg文件
    var data_format = "90"//	旋转类型：顺时钟旋转一次：值为90 逆时钟旋转一次：值为270 旋转180度：值为180


    /**
     * Asks the shared UpSingleFileManager instance to clean its data when this screen is
     * destroyed, since the upload was started from here.
     */
    override fun onDestroy() {
        super.onDestroy()
        UpSingleFileManager.getInstance().cleanData()
    }

}
