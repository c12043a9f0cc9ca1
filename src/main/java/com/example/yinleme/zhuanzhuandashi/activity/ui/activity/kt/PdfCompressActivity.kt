/*
 * Shows one file picked for compression (PDF, image, Word, PPT or video, chosen by the title
 * extra), lets the user set a quality percentage with a SeekBar, and starts an upload to a
 * conversion server. The start button gates the job: a logged-in user goes through getInfor, which
 * refreshes the profile into App's static fields and checks VIP status, use counts and size
 * limits, while a guest is checked against local counters and limits directly. Every passing path
 * calls getService, whose response supplies the server data that getRequestBody packs into a
 * multipart form, and getEndPath picks the endpoint from the same title. The upload dialog itself
 * is run by the UpSingleFileManager singleton, whose data is cleared in onDestroy.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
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
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.text.SimpleDateFormat

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * PDF 压缩页面
 */
class PdfCompressActivity : BaseActivity<BasePresent>() {
    /**
     * Parsed from the JSON "data" extra in onCreate; later code dereferences it with !!, so the
     * caller must supply that extra with a name, size and path.
     */
    var mBean: FileInForBean? = null
    /**
     * Sent as the "password" form field, but only when the title is "PDF压缩"; empty when the extra
     * is absent.
     */
    var pwd: String = ""//pdf密码
    //getter 另起名字，避免与 Activity.getTitle() 冲突
    @get:JvmName("getTitle_2")
    var title = ""//页面的名字，PDF转Word等
    /**
     * Quality percentage sent as data_quality; holds the SeekBar progress as text, e.g. progress
     * 45 becomes "45", and stays "70" if the bar is never moved.
     */
    var size: String = "70"//比例

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_compress)
        // Sizes the placeholder view at the top of the layout to the status bar height.
        val params = findViewById<View>(R.id.layout_status_height).layoutParams
        params.height = MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        // Both extras fall back to empty strings; an unknown title gets the file-type icon, keeps
        // the pdfselect row visible, maps to an empty end path and sends no quality field.
        title = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""

        //计算文件的名称
        val path = findViewById<TextView>(R.id.activity_pdf_compress_name)
        val nameStr = mBean!!.name
        // Long names are cut to 16 characters plus "...", e.g. a 20-character name is shown as its
        // first 16 characters followed by the dots.
        if (nameStr.length > 16) {
            path.text = nameStr.substring(0, 16) + "..."
        } else {
            path.text = nameStr
        }

        //计算文件大小
        findViewById<TextView>(R.id.activity_pdf_compress_size).text = MyUtils.FormetFileSize(mBean!!.size!!)
        findViewById<TextView>(R.id.activity_pdf_compress_title).text = title

        //加载文件图像
        if (title == "图片压缩") {
            // For image compression the file itself is loaded into the second ImageView, replacing
            // the icon view.
            findViewById<ImageView>(R.id.activity_pdf_compress_image).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_pdf_compress_image2).visibility = View.VISIBLE
            ImageLoadUtils.loadImage(mBean!!.path, findViewById(R.id.activity_pdf_compress_image2), R.drawable.image_default)
        } else {
            // Other titles show an icon from FilesImageManager looked up by the file type of the
            // path.
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean!!.path), 2), findViewById(R.id.activity_pdf_compress_image), R.drawable.image_default)
        }

        //关闭按钮
        findViewById<ImageView>(R.id.activity_pdf_compress_back).setOnClickListener {
            finish()
        }

        //隐藏PDF选线框
        if (title == "视频压缩") {
            // The pdfselect row is hidden for the video title, which is also the one title whose
            // request carries no data_quality field.
            findViewById<LinearLayout>(R.id.activity_pdf_compress_pdfselect).visibility = View.GONE
        }

        //SeekBar进度更改事件
        findViewById<SeekBar>(R.id.activity_pdf_compress_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for user drags and programmatic changes alike; the label mirrors size, e.g.
                // progress 45 shows "45%".
                size = progress.toString()
                findViewById<TextView>(R.id.activity_pdf_compress_number).text = "$size%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                //滑动SeekBar事件

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //停止滑动SeekBar事件

            }

        })

        findViewById<TextView>(R.id.activity_pdf_compress_ok).setOnClickListener {
            //开始转换按钮，应先检查是否VIP和文件大小
            if (mApp.token.length > 0) {
                //已登录用户
                showDialog()
                // The loading dialog stays up until getInfor's response decides whether to
                // continue.
                getInfor()
            } else {
                // Guests pass only if the stored count "youkecishu" is below App.youkecishu and
                // the file fits App.youkelimit megabytes, e.g. a limit of 10 allows up to 10485760
                // bytes; either failure shows the VIP hint dialog.
                if (spUtils.getInt("youkecishu", 0) < App.youkecishu) {
                    //未超过最大次数限制
                    if (FileUtils.getFileLength(mBean!!.path) <= (App.youkelimit) * 1024 * 1024) {
                        //文件大小未超过限制，开始转换
                        showDialog()
                        getService()
                    } else {
                        //文件大小超过限制
                        showVipHintDialog()
                    }
                } else {
                    //超过最大次数限制
                    showVipHintDialog()
                }
            }
        }
    }

    /**
     * Fetches the user's profile with the token, stores it in App, then applies the VIP or non-VIP
     * checks and on success calls getService.
     */
    fun getInfor() {
        //获取自己的信息
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(object : Function<Throwable, MyBean> {
                override fun apply(t: Throwable): MyBean {
                    // A failed request becomes an empty MyBean, so the failure is handled by
                    // doOnNext below rather than ending the stream with an error.
                    return MyBean()
                }

            })
            .doOnNext {
                // The dialog is closed first and shown again only when a check passes and
                // getService is called.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            //保存个人信息
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.mobile = it.data.mobile
                            // isvip "1" takes the VIP branch limited by App.Viplimit; any other
                            // value uses the stored count "usercishu" against App.usercishu and
                            // the App.userlimit size limit.
                            if (it.data.isvip == "1") {
                                //VIP用户

                                //到期时间
                                if (it.data.vip != null) {
                                    // For vip_type "1", exptime is in seconds and is multiplied by
                                    // 1000 into milliseconds before formatting as yyyy-MM-dd; the
                                    // text is an HTML snippet with a colored font tag.
                                    if (App.vip_type == "1") {
                                        //时间卡
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        val time = TimeUtils.millis2String(
                                            (it.data.vip.exptime.toLong() * 1000),
                                            sdf
                                        )
                                        App.vipTime = it.data.vip.exptime
                                        App.vipTimeText =
                                            "会员：<font color=\"#FB4F4B\">$time" + "到期</font>"
                                    } else {
                                        //次数卡
                                        App.vipTimeText =
                                            "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                    }
                                } else {
                                    //没有到期时间，按照次数卡
                                    App.vipTimeText =
                                        "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                                }
                                // An oversized file for a VIP only gets a toast naming the limit,
                                // unlike the non-VIP path which shows the VIP hint dialog.
                                if (FileUtils.getFileLength(mBean!!.path) > (App.Viplimit) * 1024 * 1024) {
                                    //文件大小超过限制
                                    MyToastUtils.showToast("文件大小不能超过${App.Viplimit}M")
                                } else {
                                    //文件大小未超过限制，开始转换
                                    showDialog()
                                    getService()
                                }


                            } else {
                                //非VIP用户
                                if (spUtils.getInt("usercishu", 0) < App.usercishu) {
                                    //未超过最大次数限制
                                    if (FileUtils.getFileLength(mBean!!.path) <= (App.userlimit) * 1024 * 1024) {
                                        //文件大小未超过限制，开始转换
                                        showDialog()
                                        getService()
                                    } else {
                                        //文件大小超过限制
                                        showVipHintDialog()
                                    }
                                } else {
                                    //超过最大次数限制
                                    showVipHintDialog()
                                }
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else {
                        // Any code other than 1 shows the server's own message.
                        MyToastUtils.showToast(it.msg)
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
     * Asks for a conversion server address; on success hands the file, the server data, the title,
     * the built form and the endpoint to UpSingleFileManager's upload dialog.
     */
    fun getService() {
        //获取服务
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(object : Function<Throwable, ServiceAddressBean> {
                override fun apply(t: Throwable): ServiceAddressBean {
                    return ServiceAddressBean()
                }

            })
            .doOnNext {
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        // getRequestBody(it) and getEndPath() are evaluated here, so the form
                        // captures size and pwd as they are now; later SeekBar moves do not change
                        // this upload.
                        if (it.data != null) {
                            //弹出文件上传框
                            UpSingleFileManager.getInstance()
                                .showFileUpDialog(
                                    this,
                                    mBean,
                                    it,
                                    null,
                                    title,
                                    getRequestBody(it),
                                    getEndPath()
                                )
                        } else {
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    // Reached only if the response object itself is null.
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
     * Maps the title to the server endpoint path; any title not listed returns an empty string.
     */
    fun getEndPath(): String {
        var result = ""
        when (title) {
            "PDF压缩" -> {
                result = "/pdf/compress"
            }
            "图片压缩" -> {
                result = "/img/compress"
            }
            "Word压缩" -> {
                result = "/doc/wordcompress"
            }
            "PPT压缩" -> {
                result = "/doc/pptcompress"
            }
            "视频压缩" -> {
                result = "/doc/videocompress"
            }

        }
        return result
    }

    /**
     * Builds the multipart form: user id, the server's AppSecret and serverid, a random file key,
     * title-specific options and the file itself.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var fileStr = ""
        // Twenty random digits 0 to 9 are joined and hashed with MD5, giving a fresh hex file_key
        // for each request.
        for (i in 0..19) {
            fileStr += (Math.random() * 10).toInt().toString()
        }
        val bilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        bilder.addFormDataPart("userid", mApp.loginUserId)
        // bean.data is dereferenced without a check; getService calls this only after confirming
        // data is not null.
        bilder.addFormDataPart("AppSecret", bean.data.appSecret)
        bilder.addFormDataPart("serverid", bean.data.serverid)
        bilder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(fileStr))
        // PDF sends quality and password, image, Word and PPT send quality only, and video sends
        // neither.
        when (title) {
            "PDF压缩" -> {
                bilder.addFormDataPart(
                    "data_quality",
                    size
                )
                bilder.addFormDataPart("password", pwd)
            }
            "图片压缩" -> {
                bilder.addFormDataPart(
                    "data_quality",
                    size
                )
            }
            "Word压缩" -> {
                bilder.addFormDataPart(
                    "data_quality",
                    size
                )
            }
            "PPT压缩" -> {
                bilder.addFormDataPart(
                    "data_quality",
                    size
                )
            }
            "视频压缩" -> {
            }

        }

        val file = File(mBean!!.path)
        // The file at the bean's path is sent as application/octet-stream under the part name
        // "file" with its own file name.
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        bilder.addFormDataPart("file", file.name, requestFile)
        return bilder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the data held by the UpSingleFileManager singleton once this screen is destroyed.
        UpSingleFileManager.getInstance().cleanData()
    }
}
