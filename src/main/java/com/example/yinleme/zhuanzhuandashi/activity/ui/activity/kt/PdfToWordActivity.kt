package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.manager.DownLoadManager
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 文档转换页面（PDF转Word等）：上传、记录、轮询、下载都在本页完成，进度框与 UpSingleFileManager 相同
 */
class PdfToWordActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    private var title: String = ""//页面的名字，PDF转Word等
    var mBean: FileInForBean? = null
    var pwd: String = ""//pdf密码
    private var upDialog: AlertDialog? = null
    private var upFileDisposable: Disposable? = null//上传进度
    private var checkDisposable: Disposable? = null//轮询
    private var downTicker: Disposable? = null//下载进度
    private var number = 0//进度，0..360：上传到120，转换到240，下载到360
    private var downBean: DownFileInForBean? = null
    private var upCall: Disposable? = null//上传请求
    private lateinit var upBar: ProgressBar
    private lateinit var upText: TextView
    private lateinit var upGif: ImageView
    private lateinit var upJindu: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_word)
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)

        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        // FileListActivity starts this screen without "password" for files that are not encrypted
        pwd = intent.getStringExtra("password") ?: ""
        findViewById<TextView>(R.id.activity_pdf_to_word_name).text =
            if (mBean!!.name.length > 16) mBean!!.name.substring(0, 16) + "..." else mBean!!.name
        findViewById<TextView>(R.id.activity_pdf_to_word_size).text = MyUtils.FormetFileSize(mBean!!.size)
        findViewById<TextView>(R.id.activity_pdf_to_word_title).text = title
        ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(mBean!!.path), 2), findViewById(R.id.activity_pdf_to_word_image), R.drawable.image_default)
        findViewById<ImageView>(R.id.activity_pdf_to_word_back).setOnClickListener {
            finish()
        }

        //点击转换：登录用户先刷新信息再判断，游客按本地次数和大小判断
        findViewById<TextView>(R.id.activity_pdf_to_word_ok).setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                showDialog()
                getInfor()
            } else {
                if (spUtils.getInt("youkecishu", 0) < App.youkecishu &&
                    FileUtils.getFileLength(mBean?.path) <= App.youkelimit * 1024 * 1024) {
                    showDialog()
                    getService()
                } else showVipHintDialog()
            }
        }
    }

    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetInforErrorMapper)
            .doOnNext {
                dismissDialog()
                if (it.code == 1 && it.data != null) {
                    App.isVip = it.data.isvip
                    App.vip_type = it.data.vip_type
                    App.vip_times = it.data.vip_times
                    App.free_times = it.data.free_times
                    App.name = it.data.nickname
                    App.head = it.data.avatar
                    App.mobile = it.data.mobile
                    if (it.data.isvip == "1") {
                        //会员
                        if (it.data.vip != null && App.vip_type == "1") {
                            val time = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, SimpleDateFormat("yyyy-MM-dd"))
                            App.vipTime = it.data.vip.exptime
                            App.vipTimeText = "会员：<font color=\"#FB4F4B\">$time" + "到期</font>"
                        } else {
                            App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余${App.vip_times}次</font>"
                        }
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
                } else MyToastUtils.showToast(if (it.code == 1) "获取我的信息失败!" else it.msg)
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe()
    }

    fun getService() {
        findViewById<TextView>(R.id.activity_pdf_to_word_hint).visibility = View.GONE
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetServiceErrorMapper)
            .doOnNext {
                dismissDialog()
                if (it.code == 1 && it.data != null) {
                    showFileUpDialog(it)
                } else {
                    findViewById<TextView>(R.id.activity_pdf_to_word_hint).visibility = View.VISIBLE
                    MyToastUtils.showToast(if (it.code == 1) "获取转换地址失败!" else it.msg)
                }
            }
            .doOnError {
                findViewById<TextView>(R.id.activity_pdf_to_word_hint).visibility = View.VISIBLE
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }

    /**
     * 每个标题对应转换服务器上的路径，未知标题为 ""
     */
    fun getEndPath(): String = when (title) {
        "PDF转Word" -> "/pdf/pdf2word"
        "PDF转Excel" -> "/pdf/pdf2excel"
        "PDF转PPT" -> "/pdf/pdf2ppt"
        "PDF转Html" -> "/pdf/pdf2html"
        "PDF转TXT" -> "/pdf/pdf2txt"
        "PDF转CAD" -> "/pdf/pdf2cad"
        "Word转PDF" -> "/doc/word2pdf"
        "Excel转PDF" -> "/doc/excel2pdf"
        "PPT转PDF" -> "/doc/ppt2pdf"
        "TXT转PDF" -> "/doc/txt2pdf"
        "XPS转PDF" -> "/doc/xps2pdf"
        "WPS转PDF" -> "/doc/wps2pdf"
        "CAD转PDF" -> "/cad/cad2pdf"
        "CAD转DWF" -> "/cad/cad2dwf"
        "转成PDF" -> "/ebook/ebook2pdf"
        "转成TXT" -> "/ebook/ebook2txt"
        "转成Word" -> "/ebook/ebook2word"
        "PDF解密" -> "/pdf/decrypt"
        else -> ""
    }

    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var key = ""
        val random = SecureRandom()
        for (i in 0 until 20) {
            key += random.nextInt(10)
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.loginUserId)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(key))
        builder.addFormDataPart("password", pwd)
        val file = File(mBean!!.path)
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
        return builder.build()
    }

    /**
     * 上传进度框，退出图标询问后取消
     */
    fun showFileUpDialog(bean: ServiceAddressBean) {
        upDialog = AlertDialog.Builder(this).create()
        upDialog!!.show()
        upDialog!!.setCanceledOnTouchOutside(false)
        upDialog!!.setCancelable(false)
        val window = upDialog!!.window
        window.setContentView(R.layout.dialog_up_file_progressbar)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        upGif = window.findViewById(R.id.dialog_up_file_progressbar_gif)
        upBar = window.findViewById(R.id.dialog_up_file_progressbar_progressbar)
        upText = window.findViewById(R.id.dialog_up_file_progressbar_text)
        upJindu = window.findViewById(R.id.dialog_up_file_jindu)
        Glide.with(this).load(R.drawable.up_g).into(upGif)
        window.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit).setOnClickListener {
            val stage = upText.text.toString()
            showCancelDialog(if (stage.contains("正在下载文件")) "下载" else if (stage.contains("正在转换文件")) "转换" else "上传")
        }
        upDialog!!.setOnDismissListener(ShowFileUpDialogDismissListener())
        upFile(bean)
    }

    private fun showCancelDialog(stage: String) {
        val hintDialog = AlertDialog.Builder(this).create()
        hintDialog.show()
        val window = hintDialog.window
        window.setContentView(R.layout.dialog_caozuo_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<TextView>(R.id.dialog_caozuo_hint_text).text = "文件正在${stage}，是否确定取消?"
        window.findViewById<TextView>(R.id.dialog_caozuo_hint_cancel).setOnClickListener { hintDialog.dismiss() }
        window.findViewById<TextView>(R.id.dialog_caozuo_hint_ok).setOnClickListener {
            hintDialog.dismiss()
            cancelAll()
            upDialog?.dismiss()
        }
    }

    fun upFile(bean: ServiceAddressBean) {
        setProgressNumber(0)
        //每秒进度上涨一次，上传阶段最多到120
        upFileDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (number < 120) setProgressNumber(number + 3) }
        upCall = ApiManage.getUpFileApi().upFile2(getRequestBody(bean), bean.data.server + getEndPath(), bean.data.referer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(UpFileErrorMapper)
            .subscribe({
                cancelDisposable(upFileDisposable)
                if (it.isSuccess) {
                    upText.text = "正在转换文件…"
                    setProgressNumber(120)
                    Glide.with(this).load(R.drawable.zhuanghuan_g).into(upGif)
                    createRecord(it, bean.data.server)
                    startCheck(bean.data.server, it)
                } else fail("文件上传遇到点问题，请重试", "文件上传失败!")
            }, UpFileErrorConsumer(upDialog))
    }

    fun createRecord(up: UpFilesBean, server: String?) {
        ApiManage.getApi().createFileRecord(up.file_key, mBean!!.name, server, up.handle_type, mBean!!.size.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(CreateRecordErrorMapper)
            .subscribe(CreateRecordConsumer, CreateRecordErrorConsumer)
    }

    fun upRecord(state: String, fileKey: String?) {
        ApiManage.getApi().upFileRecord(fileKey, state)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(UpRecordErrorMapper)
            .subscribe(UpRecordConsumer, UpRecordErrorConsumer)
    }

    /**
     * 每5秒轮询一次，第120次仍未完成视为失败
     */
    fun startCheck(server: String?, up: UpFilesBean) {
        checkDisposable = Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it >= 120) {
                    cancelDisposable(checkDisposable)
                    upRecord("2", up.file_key)
                    fail("文件转换遇到点问题，请重试", "转换失败!")
                } else {
                    if (number < 240) setProgressNumber(number + 3)
                    checkJieGuo(server, up)
                }
            }
    }

    fun checkJieGuo(server: String?, up: UpFilesBean) {
        ApiManage.getApi().checkJieGuo("$server/pollings", up.file_key, up.handle_type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(CheckJieGuoErrorMapper)
            .subscribe({
                // 状态 2 失败，3 完成，其余继续轮询；轮询已停（已取消或已有结果）后到的回答不再处理
                if (!it.isSuccess || checkDisposable!!.isDisposed) return@subscribe
                if (it.data[0].state == "2") {
                    cancelDisposable(checkDisposable)
                    upRecord("2", up.file_key)
                    fail("文件转换遇到点问题，请重试", "转换失败!")
                } else if (it.data[0].state == "3") {
                    cancelDisposable(checkDisposable)
                    upText.text = "正在下载文件…"
                    setProgressNumber(240)
                    Glide.with(this).load(R.drawable.down_g).into(upGif)
                    upRecord("3", up.file_key)
                    getDownFile(up.file_key)
                }
            }, CheckJieGuoErrorConsumer)
    }

    fun getDownFile(fileKey: String?) {
        downTicker = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (number < 358) setProgressNumber(number + 2) }
        ApiManage.getApi().getDownFile(fileKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetDownFileErrorMapper)
            .doOnNext { downBean = it }
            .subscribe(GetDownFileConsumer(this, upBar, upText, upDialog), UpFileErrorConsumer(upDialog))
    }

    /**
     * 下载完成（GetDownFileStatusListener）后打开转换成功页面
     */
    fun gotoSuccess(path: String?) {
        upDialog?.dismiss()
        val intent = Intent(this, ConvertSuccessActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("title", title)
        intent.putExtra("down", downBean?.data?.downloadurl)
        intent.putExtra("filekey", downBean?.data?.file_key)
        startActivity(intent)
        finish()
    }

    private fun fail(hint: String, toast: String) {
        upDialog?.dismiss()
        findViewById<TextView>(R.id.activity_pdf_to_word_hint).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_pdf_to_word_hint).text = hint
        MyToastUtils.showToast(toast)
    }

    fun cancelDisposable(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
    }

    fun getDownDisposable(): Disposable? = downTicker

    fun setProgressNumber(progress: Int) {
        number = progress
        upBar.progress = number
        upJindu.text = "${number * 100 / 360}%"
    }

    fun getProgressNumber(): Int = number

    private fun cancelAll() {
        cancelDisposable(upFileDisposable)
        cancelDisposable(upCall)
        cancelDisposable(checkDisposable)
        cancelDisposable(downTicker)
        DownLoadManager.getInstance().clearDown()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelAll()
    }
}
