/*
 * Lets the user set options for one of two server-side CAD conversions, then uploads the file with
 * those options. The conversion is chosen by the "title" intent extra. "CAD转图片" builds four option
 * grids (format, colour, background, quality), and any other title builds format and version
 * grids. Each grid starts with its first entry checked, which matches the defaults in the data_*
 * and color_* fields. The OK button checks the user's allowances and fetches a server address.
 * UpSingleFileManager then receives a multipart body built from those fields and an endpoint path
 * chosen by the same title.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CadToImageActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return  BasePresent()
    }

    /**
     * Parsed from the "data" extra in onCreate; later code assumes it is non-null and that its
     * path points at the file to upload.
     */
    var mBean:FileInForBean? = null

    /**
     * Each *TypeList is a display label list and the *CodeList below it holds the value sent for
     * the entry at the same index. Both lists in a pair must have equal length, because the
     * builder loops index the code list by the label list's size.
     */
    var shuchuTypeList = mutableListOf<String>("JPG", "BMP", "JPEG","PNG","WMF","TIF","EMF","GIF")  //输出格式可选项
    var shuchuCodeList = mutableListOf<String>("jpg", "bmp", "jpeg","png","wmf","tif","emf","gif")  //输出格式可选项
    var shuchu2TypeList = mutableListOf<String>("DWG", "DXF")  //输出格式可选项
    var shuchu2CodeList = mutableListOf<String>("dwg", "dxf")   //输出格式可选项
    var secaiTypeList = mutableListOf<String>("彩色", "黑白")           //色彩可选项
    var secaiCodeList = mutableListOf<String>("1", "0")            //色彩可选项
    /**
     * The code "-1" marks custom colour: getRequestBody then sends the text typed into the
     * background EditText instead of a hex code.
     */
    var beijingTypeList = mutableListOf<String>("白色", "黑色", "自定义颜色")       //背景可选项
    var beijingCodeList = mutableListOf<String>("#FFFFFF", "#000000", "-1")   // 背景可选项
    var zhiliangTypeList = mutableListOf<String>("高质量", "中质量", "低质量")       //质量可选项
    var zhiliangCodeList = mutableListOf<String>("100","50","0")         //质量可选项
    var banbenTypeList1 = mutableListOf<String>("2013-2017", "2010/2011/2012","2007/2008/2009",
            "2004/2005/2006","2000/2002","AutoCAD 14","AutoCAD 13","AutoCAD 12")       //cad版本可选项
    var banbenCodeList1 = mutableListOf<String>("0", "1", "2","3","4","5","6","7")       //cad版本可选项
    /**
     * Same as the first version list plus four extra entries, with codes paired by index as in the
     * first list.
     */
    var banbenTypeList2 = mutableListOf<String>("2013-2017", "2010/2011/2012","2007/2008/2009",
            "2004/2005/2006","2000/2002","AutoCAD 14","AutoCAD 13","AutoCAD 12","AutoCAD 9","AutoCAD 10","AutoCAD 2.6","AutoCAD 2.5")       //cad版本可选项
    var banbenCodeList2 = mutableListOf<String>("0", "1", "2","3","4","5","6","7","9","8","10","11")       //cad版本可选项

    /**
     * Chooses the grid layout, the form fields sent and the endpoint path, so it must equal one of
     * the two literal titles compared in this class.
     */
    var title = ""
    var pwd = ""

    /**
     * Current option values. They start equal to the codes of the first, pre-checked entries, so
     * sending without touching a grid uses those.
     */
    var data_format = "jpg"   //输出格式
    var color_type = "1"   //转换的图片色彩[ 1彩色  0黑白 ]
    var color_value = "#FFFFFF"   //背景颜色
    var data_quality = "100"   //图片质量
    var data_version = "0"   //cad版本

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_to_image)
        AndroidBug5497Workaround.assistActivity(this);
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.javaObjectType)
        // Both extras are assigned to non-null Strings; a missing one reads as empty.
        title = intent.getStringExtra("title") ?: ""
        pwd = intent.getStringExtra("password") ?: ""

        // A missing name or size throws NullPointerException here. Names longer than 16 characters
        // are cut, so a 20-character name shows its first 16 characters plus "...".
        findViewById<TextView>(R.id.activity_cadtoimage_name).text = if((mBean?.name?.length?:throw NullPointerException()) > 16) mBean?.name?.substring(0,16) +"..." else mBean?.name
        findViewById<TextView>(R.id.activity_cadtoimage_size).text = MyUtils.FormetFileSize(mBean?.size?:throw NullPointerException())

        // The thumbnail comes from the file type worked out from the path, with image_default as
        // the fallback drawable.
        ImageLoadUtils.loadImage(
        FilesImageManager.getInstance().getFileImage(
                this,
                MyUtils.getFileType(mBean?.path),
                2
        ), findViewById(R.id.activity_cadtoimage_image), R.drawable.image_default)

        findViewById<TextView>(R.id.activity_cadtoimage_title).text = title

        findViewById<ImageView>(R.id.activity_cadtoimage_back).setOnClickListener { finish() }

        // Image branch: four grids, with the divider added only to the format grid.
        if(title == "CAD转图片"){
            val layoutManager = GridLayoutManager(this, 4)
            val layoutManager2 = GridLayoutManager(this, 4)
            val layoutManager3 = GridLayoutManager(this, 3)
            val layoutManager4 = GridLayoutManager(this, 4)

            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f)))

            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).layoutManager = layoutManager2
            findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv).layoutManager = layoutManager3
            findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv).layoutManager = layoutManager4

            val shuchuList: MutableList<GuGeTypeBean> = ArrayList()
            val secaiList: MutableList<GuGeTypeBean> = ArrayList()
            val beijingList: MutableList<GuGeTypeBean> = ArrayList()
            val zhiliangList: MutableList<GuGeTypeBean> = ArrayList()
            // Each loop pairs label and code by index and checks only index 0, giving a single
            // default selection per grid.
            for (i in 0 until shuchuTypeList.size) {
                val bean = GuGeTypeBean()
                bean.name = shuchuTypeList[i]
                bean.code = shuchuCodeList[i]
                if (i == 0) {
                    bean.check = true
                }
                shuchuList.add(bean)
            }
            for (i in 0 until secaiTypeList.size) {
                var bean = GuGeTypeBean()
                bean.name = secaiTypeList[i]
                bean.code = secaiCodeList[i]
                if (i == 0) {
                    bean.check = true
                }
                secaiList.add(bean)
            }
            for (i in 0 until beijingTypeList.size) {
                var bean = GuGeTypeBean()
                bean.name = beijingTypeList[i]
                bean.code = beijingCodeList[i]
                if (i == 0) {
                    bean.check = true
                }
                beijingList.add(bean)
            }
            for (i in 0 until zhiliangTypeList.size) {
                var bean = GuGeTypeBean()
                bean.name = zhiliangTypeList[i]
                bean.code = zhiliangCodeList[i]
                if (i == 0) {
                    bean.check = true
                }
                zhiliangList.add(bean)
            }
            // Each adapter is handed its list twice, once in the data position and once as a
            // trailing argument.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).adapter =
                    GeShiAdapter(this, AtomicReference(shuchuList), R.layout.item_guge_list ,shuchuList)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).adapter =
                    SecaiAdapter(this, AtomicReference(secaiList), R.layout.item_guge_list ,secaiList)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_bg_rv).adapter =
                    CadToImageBgAdapter(this, beijingList, R.layout.item_guge_list ,beijingList)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_zhiliang_rv).adapter =
                    CadToImageZhiliangAdapter(this, zhiliangList, R.layout.item_guge_list ,zhiliangList)


        }else{
            // Overrides the image default so the initial value matches the first entry, "dwg", of
            // this branch's format list.
            data_format = "dwg"

            val layoutManager = GridLayoutManager(this, 4)
            val layoutManager2 = GridLayoutManager(this, 2)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).layoutManager = layoutManager2
            // In this branch the divider goes on the second grid, which here holds versions
            // instead of colours.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(15f)))

            findViewById<TextView>(R.id.activity_cadtoimage_geshi_title).text = "输出格式"
            findViewById<TextView>(R.id.activity_cadtoimage_secai_title).text = "CAD版本"
            // Background and quality rows are hidden because the version conversion sends neither.
            findViewById<LinearLayout>(R.id.activity_cadtoimage_bg_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_cadtoimage_zhiliang_layout).visibility = View.GONE

            val shuchuList: MutableList<GuGeTypeBean> = ArrayList()
            val banbenList1: MutableList<GuGeTypeBean> = ArrayList()
            val banbenList2: MutableList<GuGeTypeBean> = ArrayList()
            for (i in 0 until shuchu2TypeList.size) {
                val bean = GuGeTypeBean()
                bean.name = shuchu2TypeList[i]
                bean.code = shuchu2CodeList[i]
                if (i == 0) {
                    bean.check = true
                }
                shuchuList.add(bean)
            }
            // Two version lists are built from the two label/code pairs, each with its first entry
            // checked.
            for (i in 0 until banbenTypeList1.size) {
                var bean = GuGeTypeBean()
                bean.name = banbenTypeList1[i]
                bean.code = banbenCodeList1[i]
                if (i == 0) {
                    bean.check = true
                }
                banbenList1.add(bean)
            }
            for (i in 0 until banbenTypeList2.size) {
                var bean = GuGeTypeBean()
                bean.name = banbenTypeList2[i]
                bean.code = banbenCodeList2[i]
                if (i == 0) {
                    bean.check = true
                }
                banbenList2.add(bean)
            }
            // The format adapter receives both version lists alongside the format list.
            findViewById<RecyclerView>(R.id.activity_cadtoimage_geshi_rv).adapter =
                    GeShiBanbenAdapter(this, AtomicReference(shuchuList), AtomicReference(banbenList1), AtomicReference(banbenList2), R.layout.item_guge_list ,shuchuList)
            // The version grid starts on the first version list, reset so only index 0 is checked,
            // and keeps the adapter and list in fields for later use.
            list = UpDataList(banbenList1)
            mAdapter = BanbenAdapter(this,R.layout.item_guge_list ,list)
            findViewById<RecyclerView>(R.id.activity_cadtoimage_secai_rv).adapter = mAdapter
        }

        findViewById<TextView>(R.id.activity_cadtoimage_ok).setOnClickListener {
            // A non-empty token means a signed-in user, whose allowance is checked only after
            // getInfor refreshes the profile.
            if(mApp.token.length>0){
                showDialog()
                getInfor()
            }else{
                // A guest may convert while the count stored under "youkecishu" is below
                // App.youkecishu and the file fits the guest size limit in bytes. For example, a
                // limit of 10 gives 10 × 1024 × 1024 = 10485760 bytes.
                if (spUtils.getInt("youkecishu",0) < App.youkecishu && FileUtils.getFileLength(mBean?.path) <= (App.youkelimit*1024*1024)){
                    showDialog()
                    getService()
                }else{
                    showVipHintDialog()
                }
            }

        }

    }

    /**
     * Adapter and backing list for the version grid. They are only assigned in the non-image
     * branch.
     */
    var mAdapter: BaseQuickAdapter<GuGeTypeBean,BaseViewHolder>? = null
    var list: MutableList<GuGeTypeBean> = ArrayList()

    /**
     * Modifies the given list in place so only index 0 is checked, and returns that same list.
     */
    fun UpDataList(mlist: MutableList<GuGeTypeBean>): MutableList<GuGeTypeBean> {
        val list: MutableList<GuGeTypeBean> = ArrayList()
        for (i in mlist.indices) {
            if (i == 0) {
                mlist[i].check = true
            } else {
                mlist[i].check = false
            }
        }
        return mlist
    }

    /**
     * Fetches the signed-in user's profile on the IO scheduler and handles it on the main thread.
     * It closes the dialog opened by the OK click and copies the profile into App's static fields.
     * It then decides between uploading and showing the VIP prompt.
     */
    fun getInfor(){
        ApiManage.getApi()
                .getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(CadToImageGetInforErrorMapper)
                .doOnNext {
                    dismissDialog()
                    if(it!=null){
                        if(it.code == 1){
                            if(it.data != null){
                                // These App fields are overwritten on every successful call, so
                                // other screens read the most recent profile.
                                App.isVip = it.data.isvip
                                App.vip_type = it.data.vip_type
                                App.vip_times = it.data.vip_times
                                App.free_times = it.data.free_times
                                App.name = it.data.nickname
                                App.head = it.data.avatar
                                App.mobile = it.data.mobile
                                // VIP users get a header text. With vip_type "1" and a vip object,
                                // the text shows an expiry date. Otherwise it shows the remaining
                                // vip_times count.
                                if(it.data.isvip == "1"){            //判断是否VIP
                                    if(it.data.vip != null && App.vip_type == "1"){
                                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds and is multiplied by 1000 because
                                        // millis2String expects milliseconds.
                                        var time = TimeUtils.millis2String(it.data.vip.exptime.toLong()*1000,sdf)
                                        App.vipTime = it.data.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + time + "到期</font>"
                                    }else{
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    }
                                    // VIPs are checked only against App.Viplimit megabytes, with
                                    // no per-use count.
                                    if (FileUtils.getFileLength(mBean?.path) > (App.Viplimit*1024*1024)){
                                        MyToastUtils.showToast("文件大小不能超过${App.Viplimit}M")
                                    }else{
                                        showDialog()
                                        getService()
                                    }

                                }else{
                                    // Non-VIP members are limited by the count stored under
                                    // "usercishu" against App.usercishu and by App.userlimit
                                    // megabytes.
                                    if (spUtils.getInt("usercishu",0) < App.usercishu && FileUtils.getFileLength(mBean?.path) <= (App.userlimit*1024*1024)){
                                        showDialog()
                                        getService()
                                    }else{
                                        showVipHintDialog()
                                    }
                                }
                            }else{
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        }else{
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }
                .doOnError{
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }.subscribe()
    }

    /**
     * Hides the hint, then asks the API for a conversion server address. Success hands the upload
     * to UpSingleFileManager. Every failure path shows the hint again and toasts a message, and
     * both the response and error paths close the dialog.
     */
    fun getService(){
        findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.GONE

        ApiManage.getApi()
                .getServiceAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(CadToImageGetServiceErrorMapper)
                .doOnNext {
                    dismissDialog()
                    if(it!=null){
                        if(it.code == 1){
                            if(it.data != null){
                                // The body and path are built now, so the option fields and the
                                // custom colour text are read at the moment the address arrives.
                                UpSingleFileManager
                                        .getInstance().showFileUpDialog(this,mBean,it,findViewById(R.id.activity_cadtoimage_hint),title ,getRequestBody(it),getEndPath())
                            }else{
                                findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        }else{
                            findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError{
                    findViewById<TextView>(R.id.activity_cadtoimage_hint).visibility = View.VISIBLE
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Maps the title to the server endpoint. Any other title yields an empty path.
     */
    fun getEndPath(): String {
        var path = ""
        when (title) {
            "CAD版本转换" -> path = "/cad/cad2ver"
            "CAD转图片" -> path = "/cad/cad2img"
        }
        return path
    }

    /**
     * Builds a multipart form with the user id, the server's AppSecret and serverid, a random
     * file_key, the options for the current title and the file itself. A title that matches
     * neither case sends only the common fields and the file.
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        var s = ""
        val random = SecureRandom()
        // Twenty random decimal digits from SecureRandom, concatenated into a 20-character string.
        for (i in 0..19) {
            val num = random.nextInt(10)
            s += num.toString()
        }

        val bilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        bilder.addFormDataPart("userid",mApp.loginUserId)
        bilder.addFormDataPart("AppSecret", bean.data.appSecret)
        bilder.addFormDataPart("serverid", bean.data.serverid)
        // The digit string is sent as its MD5 hex digest, 32 hex characters, not as the raw
        // digits.
        bilder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(s))

        when (title) {
            "CAD版本转换" -> {
                bilder.addFormDataPart("data_format", data_format)
                bilder.addFormDataPart("data_version", data_version)
            }
            "CAD转图片" -> {
                bilder.addFormDataPart("data_format", data_format)
                bilder.addFormDataPart("color_type", color_type)
                // When custom background is selected, the EditText content is sent exactly as
                // typed, with no format check here.
                if(color_value == "-1"){
                    bilder.addFormDataPart("color_value", findViewById<EditText>(R.id.activity_cadtoimage_bg_edit).text.toString())
                }else{
                    bilder.addFormDataPart("color_value", color_value)
                }
                bilder.addFormDataPart("data_quality", data_quality)
            }
        }

        // Requires mBean to be set. The whole file is attached as application/octet-stream under
        // the field "file", using the file's own name.
        val file = File(mBean?.path)
        val requestFile: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        bilder.addFormDataPart("file",  file.name, requestFile)
        return bilder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        UpSingleFileManager.getInstance().cleanData()
    }
}
