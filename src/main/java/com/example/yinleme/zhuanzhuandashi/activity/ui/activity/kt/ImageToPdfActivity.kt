/*
 * Lets the user pick images from the gallery or camera, reorder them in a four-column grid, and
 * send them to a remote conversion server that merges them into one PDF. The shared `list` always
 * ends with an empty-url placeholder item. Grid editing keeps that placeholder last: the
 * ItemTouchHelper callback, the delete-by-drag listener on the start button and `onActivityResult`
 * all respect it. Pressing start runs a chain of callbacks: `getInfor` (logged-in users only),
 * then `getService`, then repeated `upFile` calls that advance `pos`. After that, `createRecord`
 * and `startCheck` poll through `checkJieGuo` until `getDownFile` or a timeout ends the chain.
 * `mDisposable` holds the polling subscription, so the poll result handlers and `onDestroy` can
 * stop it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.ImageToPdfAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.event.ImageToPadEvent
import com.example.yinleme.zhuanzhuandashi.manager.UpSingleFileManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.Observable
import io.reactivex.Observer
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

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen controller that implements the adapter's click listener so tapping a grid image opens an
 * enlarged preview; all network calls go through `ApiManage` with work on the io scheduler and
 * results delivered on the main thread.
 */
class ImageToPdfActivity : BaseActivity<BasePresent>(), ImageToPdfAdapter.OnItemClickListener {

    /**
     * The `!!` means a null bean from the adapter would throw here; otherwise the bean's url is
     * handed to the preview dialog.
     */
    override fun onItemClick(bean: ImageToPdfBean?) {
        showImageDialog(bean!!.url)
    }

    /**
     * Grid data; the last element is always the placeholder bean with an empty url, so the real
     * image count is `list.size - 1`.
     */
    var list: MutableList<ImageToPdfBean> = mutableListOf()
    var mAdapter: ImageToPdfAdapter? = null
    var selectDialog: AlertDialog? = null
    var isRvContent: Boolean = false
    var toint: Int = 0
    var frint: Int = 0
    lateinit var nowView: View
    /**
     * Set by the drag callback when an item is dragged below the grid (the platform drag toward the
     * start button begins); cleared when that drag ends.
     */
    var isStartTuo = false
    /**
     * Set by ACTION_DROP on the start button and consumed by the ACTION_DRAG_ENDED that the
     * platform sends afterwards, so the grid is refreshed once per drag.
     */
    var isdelete = false
    var imageDialog: AlertDialog? = null
    /**
     * Subscription of the five-second poll from `startCheck`; disposing it stops polling, which
     * the result handler, the timeout and `onDestroy` each do.
     */
    var mDisposable: Disposable? = null
    /**
     * Index of the next image `upFile` will send; reset to 0 on each start press and incremented
     * once per upload request.
     */
    var pos = 0


    override fun createPresenter(): BasePresent {
        return BasePresent()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_to_pdf)
        AndroidBug5497Workaround.assistActivity(this)
        //将状态栏占位视图的高度设置为状态栏高度
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        // Sizes the spacer view to the status bar height so content starts below it.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.activity_image_to_pdf_back).setOnClickListener { finish() }

        // Seeds the list with the trailing placeholder before the adapter is created, so the grid
        // is never empty and has a slot for adding images.
        val bean = ImageToPdfBean()
        bean.url = ""
        list.add(bean)

        // Four columns; the 5 dp divider below is converted to pixels for the current density.
        val gridLayoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).layoutManager = gridLayoutManager
        mAdapter = ImageToPdfAdapter(this, list)
        mAdapter?.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).adapter = mAdapter
        findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
        (findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv).itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        //把ItemTouchHelper和itemTouchHelperCallback(Callback)联系起来
        val itemTouchHelper = ItemTouchHelper(ImageToPdfItemHelperCallback(this))
        // Connects the callback to the grid; only after this call do long-press drags reach
        // `onMove`.
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.activity_image_to_pdf_rv))

        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnClickListener {
            // Requires at least one real image besides the placeholder and a non-empty file name
            // before any network work starts.
            if (list.size > 1) {
                if (findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().isEmpty()) {
                    MyToastUtils.showToast("请填写文件名!")
                } else {
                    // Restarts the upload sequence at the first image each time conversion begins.
                    pos = 0
                    if (mApp.token.isNotEmpty()) {
                        showDialog()
                        getInfor()
                    } else {
                        // Users without a token are limited by a stored usage counter
                        // ("youkecishu") compared against `App.youkecishu`; at or over the limit,
                        // only the VIP prompt is shown.
                        if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                            showVipHintDialog()
                        } else {
                            showDialog()
                            getService()
                        }
                    }
                }
            } else {
                MyToastUtils.showToast("请先选择要转换的图片!")
            }
        }

        //拖拽监听
        findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).setOnDragListener { v, event ->
            println("v = [" + v + "], event = [" + event + "]")
            // The start button also acts as a drop target, which lets the user delete an image by
            // dragging it onto the button. The listener returns true for every event so it keeps
            // receiving the rest of the drag sequence.
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // While a drag is in progress, the button turns into a red delete target with
                    // new text; its normal look is restored in ACTION_DRAG_ENDED.
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "松手即可删除"
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "拖动到此处删除"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this, R.drawable.btn_ff5563_bg_5)
                }
                // Runs after every drag, whether or not the item was dropped here. If no drop
                // deleted an item, the grid is refreshed to redraw it. If a drop did, the flag is
                // cleared because ACTION_DROP already refreshed the grid.
                DragEvent.ACTION_DRAG_ENDED -> {
                    isStartTuo = false
                    if (!isdelete) {
                        mAdapter?.notifyDataSetChanged()
                    } else {
                        isdelete = false
                    }
                    // The drag's local state must be a RelativeLayout or this cast throws; it is
                    // made visible again and the button returns to its blue "start" state.
                    val imgView = event.localState as RelativeLayout
                    imgView.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).text = "开始转换"
                    findViewById<TextView>(R.id.activity_image_to_pdf_start_zhuanhuan).background = ContextCompat.getDrawable(this, R.drawable.btn_3c76f8_bg_5)
                }
                DragEvent.ACTION_DROP -> {
                    // Marks the drag as a deletion so the following ACTION_DRAG_ENDED skips its
                    // extra refresh.
                    isdelete = true
                    val imgView = event.localState as RelativeLayout
                    val tag = imgView.tag
                    // Removes from `list` the object the dragged view carries as its tag; if the
                    // tag does not match any element by equality, nothing is removed.
                    list.remove(tag)
                    mAdapter?.notifyDataSetChanged()
                }
            }
            true
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the gallery and camera pickers use CHOOSE_REQUEST, so either result lands here;
        // cancelled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST ->                 // 图片选择结果回调
                {
                    // The placeholder is removed before the picked images are appended and added
                    // back afterwards. For example, a list of [a, placeholder] plus two picks
                    // becomes [a, b, c, placeholder].
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // LocalMedia 里面返回五种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 4.media.getOriginalPath()); media.isOriginal());为true时此字段才有值
                    // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的

                    list.removeAt(list.size - 1)
                    for (media in selectList) {
                        val bean = ImageToPdfBean()
                        // Compression is enabled in both picker calls, so the compressed path is
                        // the one stored for upload.
                        bean.url = media.compressPath
                        list.add(bean)
                    }
                    // Puts the empty-url placeholder back at the end, restoring the invariant that
                    // the last item is the add slot.
                    val bean = ImageToPdfBean()
                    bean.url = ""
                    list.add(bean)
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 相册
     */
    fun xiangce() {
        // Opens a multi-select image gallery with cropping off and compression on; the picks come
        // back through `onActivityResult`.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .enableCrop(false)
            .isCamera(false)
            .previewImage(false)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .withAspectRatio(1, 1)
            .compress(true)
            .selectionMode(PictureConfig.MULTIPLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 拍照
     */
    private fun paizhao() {
        // Opens the camera with cropping and compression on, using the same request code as the
        // gallery.
        PictureSelector.create(this)
            .openCamera(PictureMimeType.ofImage())
            .enableCrop(true)
            .showCropFrame(false)
            .showCropGrid(false)
            .circleDimmedLayer(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * EventBus delivers this on the main thread; only events of type "add" open the
     * source-selection dialog, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: ImageToPadEvent) {
        if (mainEvent.type == "add") {
            showSelectDialog()
        }
    }

    /**
     * 放大图片
     */
    fun showImageDialog(path: String?) {
        // The dialog is created once and reused, so each preview only swaps in a new image.
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(this).create()
        }
        // `show()` runs before the window content is set, so the custom layout replaces the
        // dialog's default view.
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true) //如果为True，表示点击Dialog外部，Dialog消失。False表示点击外部无法让Dialog消失
        imageDialog?.setCancelable(true) //为True表示可以通过返回键取消，为False表示不能通过返回件取消
        val window = imageDialog?.window
        window!!.setContentView(R.layout.dialog_big_image) //设置窗口的内容页面

        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and interact with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val dialog_big_image_image = window.findViewById<ImageView>(R.id.dialog_big_image_image)

        ImageLoadUtils.loadImage(path, dialog_big_image_image, R.drawable.image_default)
    }

    /**
     * 获取我的信息
     */
    fun getInfor() {
        // Refreshes the logged-in user's profile and then decides whether conversion may proceed.
        // Each branch either stops with a toast or VIP prompt, or reopens the progress dialog and
        // continues with `getService`.
        ApiManage.getApi()
            .getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfGetInforErrorMapper)
            .doOnNext {
                // The progress dialog is closed as soon as the profile answer arrives and reopened
                // below only if the flow continues.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // Caches the profile in `App`'s static fields, where other code can
                            // read the VIP state and counters.
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times
                            App.name = it.data.nickname
                            App.head = it.data.avatar
                            App.mobile = it.data.mobile

                            var time = ""
                            if (it.data.isvip == "1") {
                                // Time-based VIP ("1" with a vip record) converts the expiry from
                                // seconds to milliseconds before formatting. For example, an
                                // exptime of 86400 becomes 86,400,000 ms, formatted as yyyy-MM-dd.
                                if (it.data.vip != null && App.vip_type == "1") {
                                    val format = SimpleDateFormat("yyyy-MM-dd")
                                    time = TimeUtils.millis2String(it.data.vip.exptime.toLong() * 1000, format)
                                    App.vipTime = it.data.vip.exptime
                                    App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + time + "到期</font>"
                                } else {
                                    // Other VIP types show the remaining use count from
                                    // `vip_times` instead of a date.
                                    time = "剩余" + App.vip_times + "次"
                                    App.vipTimeText = "会员：<font color=\"#FB4F4B\">" + time + "</font>"
                                }

                                // VIP users skip the usage-counter check entirely.
                                showDialog()
                                getService()
                            } else {
                                // Non-VIP users are limited by the stored "usercishu" counter
                                // against `App.usercishu`, in the same way guests are limited by
                                // theirs.
                                if (spUtils.getInt("usercishu", 0) >= App.usercishu) {
                                    showVipHintDialog()
                                } else {
                                    showDialog()
                                    getService()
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
            }
            .doOnError() {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }.subscribe()
    }

    /**
     * 获取转换地址
     */
    fun getService() {
        // Asks for the conversion server's address and credentials. On success, the progress
        // dialog stays open and the upload chain starts; every failure path closes it.
        ApiManage.getApi()
            .getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfGetServiceErrorMapper)
            .doOnNext {
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            // The empty key tells `upFile` to create a new file_key for this
                            // conversion.
                            upFile(it, "")
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast("获取转换地址失败!")
                        }
                    } else {
                        dismissDialog()
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError() {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }

    /**
     * 获取转换路径后缀
     */
    fun getEndPath(): String {
        // Returns the conversion path only when the activity title is exactly "图片转PDF"; any other
        // title gives an empty string.
        var endPath = ""
        if (title == "图片转PDF") {
            endPath = "/doc/img2pdf"
        }

        return endPath
    }

    /**
     * 获取RequestBody
     */
    fun getRequestBody(bean: ServiceAddressBean): MultipartBody {
        // Builds a 20-character string of random decimal digits, for example
        // "04918273650192837465", whose MD5 hex becomes the file_key.
        val random = SecureRandom()
        var strRand = ""
        for (i in 0..19) {
            strRand += random.nextInt(10).toString()
        }

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("userid", mApp.loginUserId)
        builder.addFormDataPart("AppSecret", bean.data.appSecret)
        builder.addFormDataPart("serverid", bean.data.serverid)
        // The file_key sent here is a new MD5 each time this method runs, so two calls never share
        // a key.
        builder.addFormDataPart("file_key", EncryptUtils.encryptMD5ToString(strRand))
        for (item in list) {
            val file = File(list[0].url)  //filePath 图片地址
            val imageBody = RequestBody.create(MediaType.parse("image/*"), file)
            builder.addFormDataPart("file", file.name, imageBody)//"file":文件的参数名
        }

        val body = builder.build()
        return body
    }

    /**
     * 上传文件
     */
    fun upFile(bean: ServiceAddressBean, file_key: String) {
        // Uploads one image per call and chains itself until every real image has been sent. All
        // calls share one file_key, which the server needs to merge the uploads into a single job.
        val random = SecureRandom()
        var strRand = ""
        for (i in 0..19) {
            strRand += random.nextInt(10).toString()
        }
        val bilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        bilder.addFormDataPart("userid", mApp.loginUserId)
        bilder.addFormDataPart("AppSecret", bean.data.appSecret)
        bilder.addFormDataPart("serverid", bean.data.serverid)
        // Asks the server to merge all parts; "n" tells it how many parts to expect, excluding the
        // placeholder.
        bilder.addFormDataPart("merge_all", "1")
        // With three images the list holds four items, so n = "3".
        bilder.addFormDataPart("n", (list.size - 1).toString())
        // The first call gets an empty key and creates one; each later call passes that same key
        // back in.
        val newKey = if (file_key.isEmpty()) {
            EncryptUtils.encryptMD5ToString(strRand)
        } else {
            file_key
        }
        bilder.addFormDataPart("file_key", newKey)

        // An empty url (the placeholder) adds no file part; with the stop condition below, only
        // real images are ever reached.
        if (list[pos].url.isNotEmpty()) {
            val file = File(list[pos].url)  //filePath 图片地址
            val imageBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            bilder.addFormDataPart("file", file.name, imageBody)//"file":文件的参数名
        }
        val body = bilder.build()
        // `pos` is advanced before the request is sent, so the check below compares against the
        // index of the next image. With 3 images, calls run at pos 0, 1 and 2; after the third,
        // pos = 3 is not below 3, so the chain ends.
        pos += 1
        ApiManage.getUpFileApi()
            .upFile2(body, bean.data.server + "/doc/img2pdf", bean.data.referer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfUpFileErrorMapper)
            .doOnNext {
                if (it != null) {
                    if (it.isSuccess) {
                        // Each further upload starts only after the previous one succeeds, so the
                        // images reach the server one at a time, in grid order.
                        if (pos < list.size - 1) {
                            upFile(bean, newKey)
                        } else {
                            // After the last upload, the file record is created and polling
                            // starts, both using the response's file_key and the server address.
                            createRecord(it, bean.data.server)
                            startCheck(bean.data.server, it)
                        }
                    } else {
                        dismissDialog()
                        MyToastUtils.showToast("文件上传失败!")
                    }
                } else {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError() {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }

    /**
     * 转化请求体
     */
    fun createRequestBody(str: String): RequestBody {
        // Wraps a plain string as a text/plain request body.
        val body = RequestBody.create(MediaType.parse("text/plain"), str)
        return body
    }

    /**
     * 创建记录
     */
    fun createRecord(bean: UpFilesBean, path: String?) {
        // Registers the conversion with the file name from the input field and the size of the
        // first image file, sent as a string. The response and any error are ignored, so this call
        // never affects the progress dialog.
        ApiManage.getApi()
            .createFileRecord(bean.file_key, findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString(), path, bean.handle_type, FileUtils.getLength(File(list[0].url)).toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfCreateRecordErrorMapper)
            .doOnNext(ImageToPdfCreateRecordConsumer)
            .doOnError(ImageToPdfCreateRecordErrorConsumer).subscribe()
    }

    /**
     * 更新记录
     */
    fun upRecord(status: String?, file_key: String?) {
        // Reports a status for the file_key and ignores the response; callers pass "2" after a
        // failure or timeout and "3" after completion.
        ApiManage.getApi()
            .upFileRecord(file_key, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfUpRecordErrorMapper)
            .doOnNext(ImageToPdfUpRecordConsumer)
            .doOnError(ImageToPdfUpRecordErrorConsumer).subscribe()
    }

    /**
     * 开始轮询
     */
    fun startCheck(path: String?, bean: UpFilesBean) {
        // Polls every five seconds on the main thread. The subscription is stored in `mDisposable`
        // in `onSubscribe`, so the result handlers can stop it.
        Observable.interval(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {
                    // The interval emits 0 after the first five seconds, so tick 120 arrives at
                    // about 605 seconds; at that point polling stops, the dialog closes and the
                    // job is marked failed.
                    if (t >= 120) {
                        if (mDisposable != null) {
                            if (!mDisposable!!.isDisposed) {
                                mDisposable!!.dispose()
                            }
                        }

                        MyToastUtils.showToast("转换失败!")
                        dismissDialog()
                        upRecord("2", bean.file_key)
                    } else {
                        // Each earlier tick fires a separate status request; answers from requests
                        // still in flight can arrive after polling is disposed.
                        checkJieGuo(path, bean)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    // Overwrites any earlier poll handle, so only the most recent poll can be
                    // stopped through this field.
                    mDisposable = d
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }

    /**
     * 检查结果
     */
    fun checkJieGuo(path: String?, bean: UpFilesBean) {
        // Queries the server's "/pollings" endpoint and looks only at the first entry of `data`;
        // a reply with no entries is passed over like an unsuccessful one.
        ApiManage.getApi()
            .checkJieGuo("$path/pollings", bean.file_key, bean.handle_type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfCheckJieGuoErrorMapper)
            .doOnNext {
                if (it != null) {
                    if (it.isSuccess && !it.data.isNullOrEmpty()) {
                        // State "2" ends polling as a failure: the dialog closes and the record is
                        // updated to "2".
                        if (it.data[0].state == "2") {
                            dismissDialog()
                            if (mDisposable != null) {
                                if (!mDisposable!!.isDisposed) {
                                    mDisposable!!.dispose()
                                }
                            }

                            upRecord("2", bean.file_key)
                            MyToastUtils.showToast("转换失败!")
                        } else if (it.data[0].state == "3") {
                            if (mDisposable != null) {
                                if (!mDisposable!!.isDisposed) {
                                    mDisposable!!.dispose()
                                }
                            }

                            getDownFile(bean.file_key)
                            upRecord("3", bean.file_key)
                        }
                    }
                }
            }
            .doOnError(ImageToPdfCheckJieGuoErrorConsumer).subscribe()
    }

    /**
     * 获取下载地址
     */
    fun getDownFile(key: String?) {
        // Last step of the chain: the result is downloaded and opened in ConvertSuccessActivity;
        // a missing result or a failed download closes the spinner with a toast.
        ApiManage.getApi()
            .getDownFile(key)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ImageToPdfGetDownFileErrorMapper)
            .doOnNext(ImageToPdfGetDownFileConsumer(this))
            .doOnError() {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }


    /**
     * 展示添加照片对话框
     */
    fun showSelectDialog() {
        // Created once and reused; each call re-applies the layout and rebinds the three buttons.
        if (selectDialog == null) {
            selectDialog = AlertDialog.Builder(this).create()
        }
        selectDialog?.show()
        selectDialog?.setCanceledOnTouchOutside(true) //如果为True，表示点击Dialog外部，Dialog消失。False表示点击外部无法让Dialog消失
        val window = selectDialog?.window
        window!!.setContentView(R.layout.dialog_image_select) //设置窗口的内容页面
        // Places the sheet at the bottom, full width, with the decor padding removed so it spans
        // the screen edge to edge.
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)

        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.horizontalMargin = 0f
        window.attributes = lp

        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val dialog_image_select_paizhao = window.findViewById<TextView>(R.id.dialog_image_select_paizhao)
        val dialog_image_select_xiangce = window.findViewById<TextView>(R.id.dialog_image_select_xiangce)
        val dialog_image_select_cancel = window.findViewById<TextView>(R.id.dialog_image_select_cancel)

        dialog_image_select_paizhao.setOnClickListener {
            paizhao()
            selectDialog?.dismiss()
        }

        dialog_image_select_xiangce.setOnClickListener {
            xiangce()
            selectDialog?.dismiss()
        }

        dialog_image_select_cancel.setOnClickListener { selectDialog?.dismiss() }
    }

    /**
     * Stops any running poll when the screen closes, so later ticks no longer fire requests; also
     * resets the shared upload manager's data.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mDisposable != null) {
            if (!mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
            }
        }
        UpSingleFileManager.getInstance().cleanData()
    }
}
