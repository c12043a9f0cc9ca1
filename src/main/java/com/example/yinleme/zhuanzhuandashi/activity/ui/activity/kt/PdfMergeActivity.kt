/*
 * Lets the user build an ordered list of files, uploads them one at a time to a remote merge
 * service, and polls for the merged result. The click handler first checks quota, through getInfor
 * for signed-in users or a local counter for guests, then calls getService. getService fetches the
 * server address, and upFile chains itself through the list using the shared pos index. After the
 * last upload, createRecord and startCheck run. The startCheck timer and checkJieGuo share
 * mDisposable to stop polling, and onDestroy disposes it too. The list always ends with a
 * placeholder FileBean, and the adapter, drag-delete and result handling all keep that layout.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.DragEvent
import android.view.View
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.PdfMergeAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean
import com.example.yinleme.zhuanzhuandashi.bean.FileBean
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean
import com.example.yinleme.zhuanzhuandashi.event.PdfMergeEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_pdf_merge.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PdfMergeActivity : BaseActivity<BasePresent>(),PdfMergeAdapter.OnItemClickListener {

    protected override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    /**
     * Backing list shared with the adapter; its last entry is always a placeholder whose file is
     * File(""), so list.size-1 is the number of real files.
     */
    var list: MutableList<FileBean> = ArrayList()
    var mAdapter:PdfMergeAdapter?= null
    override fun onItemClick(bean: FileBean?) {

    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_merge)
        AndroidBug5497Workaround.assistActivity(this)
        // Sizes the top spacer view to the status bar height.
        val layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_pdf_merge_back.setOnClickListener({
            finish()
        })
        // Seed the list with only the placeholder entry; onActivityResult keeps it at the end when
        // real files are added.
        var placeholder = FileBean()
        placeholder.file = File("")
        list.add(placeholder)
        var gridLayoutManager = GridLayoutManager(this,3)
        activity_pdf_merge_rv.layoutManager = gridLayoutManager
        mAdapter = PdfMergeAdapter(this,list)
        mAdapter?.setItemClickListener(this)
        activity_pdf_merge_rv.adapter = mAdapter
        activity_pdf_merge_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(10.0f)))
        (activity_pdf_merge_rv.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        val itemTouchHelper = ItemTouchHelper(PdfMergeItemHelperCallback(this))
        itemTouchHelper.attachToRecyclerView(activity_pdf_merge_rv)

        activity_pdf_merge_start_zhuanhuan.setOnClickListener({
            // Because of the trailing placeholder, size > 2 means at least two real files are
            // present.
            if(list.size>2){
                if (activity_pdf_merge_name.text.toString().length==0){
                    MyToastUtils.showToast("请填写文件名!")
                }else{
                    // Reset the upload cursor so a repeated start begins again from the first
                    // file.
                    pos = 0
                    if (mApp.token.length>0){
                        showDialog()
                        getInfor()
                    }else{
                        // With no token the user is treated as a guest, and the stored
                        // "youkecishu" count is compared against App.youkecishu before anything is
                        // uploaded.
                        if (spUtils.getInt("youkecishu", 0) >= App.youkecishu) {
                            showVipHintDialog();
                        }else{
                            showDialog()
                            getService()
                        }
                    }


                }

            }else{
                MyToastUtils.showToast("请添加至少两个文件!")
            }
        })
            // While an item is being dragged, the start button becomes the delete target: its text
            // and background change on start, enter and exit, and are restored on end.
            activity_pdf_merge_start_zhuanhuan.setOnDragListener(View.OnDragListener { v, event ->
                println("v = [" + v + "], event = [" + event + "]")

                when(event.action){
                    DragEvent.ACTION_DRAG_STARTED->
                    {
                        activity_pdf_merge_start_zhuanhuan.text = "拖动到此处删除"
                        activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this@PdfMergeActivity,R.drawable.btn_ff5563_bg_5)
                    }
                    DragEvent.ACTION_DRAG_ENTERED-> {
                        activity_pdf_merge_start_zhuanhuan.text = "松手即可删除"
                    }
                    DragEvent.ACTION_DRAG_EXITED->{
                        activity_pdf_merge_start_zhuanhuan.text = "拖动到此处删除"
                        activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this@PdfMergeActivity,R.drawable.btn_ff5563_bg_5)

                    }
                    DragEvent.ACTION_DROP->
                    {
                        // Marks that a drop happened so ACTION_DRAG_ENDED does not refresh the
                        // adapter a second time.
                        isdelete = true

                        // Removes whatever object the dragged RelativeLayout carries as its tag;
                        // if that tag is not an element of list, nothing is removed.
                        list.remove((event.localState as RelativeLayout).tag)
                        mAdapter?.notifyDataSetChanged()
                    }
                    DragEvent.ACTION_DRAG_ENDED->{
                        // Clears the drag flag, refreshes only if nothing was dropped, and makes
                        // the dragged view visible again in every case.
                        isStartTuo = false
                        if (!isdelete)
                            mAdapter?.notifyDataSetChanged();
                        else
                            isdelete = false;
                        (event.localState as RelativeLayout).visibility=View.VISIBLE;
                        activity_pdf_merge_start_zhuanhuan.text = "开始转换"
                        activity_pdf_merge_start_zhuanhuan.background = ContextCompat.getDrawable(this@PdfMergeActivity,R.drawable.btn_3c76f8_bg_5)

                    }
                }
                // Returning true, including for ACTION_DRAG_STARTED, keeps this view subscribed to
                // the rest of the drag events, including the drop.
                true
})


    }



    /**
     * Handle of the polling timer from startCheck; checkJieGuo, the timeout branch and onDestroy
     * dispose it to stop polling.
     */
    var mDisposable: Disposable?=null
    lateinit var nowView: View


    /**
     * Received on the main thread; opens the file picker in merge mode, and the request code must
     * match the one checked in onActivityResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: PdfMergeEvent) {
        var intent = Intent(this,FileListActivity::class.java)
        intent.putExtra("type","pdfmerge");
        intent.putExtra("title","PDF合并");
        intent.putExtra("isMerge",true);
        startActivityForResult(intent, 10024);

    }


    var isStartTuo=false
    var isdelete=false
    var isRvContent = false
    var imageDialog: AlertDialog? = null

    /**
     * Replaces the trailing placeholder with the picked file and its password, then appends a
     * fresh placeholder. For example, [A, ph] becomes [A, B, ph].
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 10024) {
            list.removeAt(list.size-1)
            var picked =FileBean()
            picked.file = File(data?.getStringExtra("path"))
            picked.pwd = data?.getStringExtra("pwd")
            list.add(picked)
            var placeholder =FileBean()
            placeholder.file = File("")
            list.add(placeholder)

            mAdapter?.notifyDataSetChanged()

        }
    }
    /**
     * Index of the next file for upFile to send; it is incremented before each request finishes.
     */
    var pos = 0
    var toint = 0
    var frint = 0

    /**
     * Refreshes the signed-in user's profile into App's static fields, then decides whether the
     * merge may proceed. The loading dialog is dismissed first and shown again only if getService
     * is called.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeGetInforErrorMapper)
                .doOnNext {
                    dismissDialog()
                    if (it!=null){
                        if (it.code == 1) {
                            if (it.data != null) {
                                App.isVip = it.data!!.isvip
                                App.vip_type = it.data!!.vip_type
                                App.vip_times = it.data!!.vip_times
                                App.free_times = it.data!!.free_times
                                App.name = it.data!!.nickname
                                App.head = it.data!!.avatar
                                App.mobile = it.data!!.mobile

                                // A user whose isvip is "1" always proceeds; other users are
                                // checked against the stored "usercishu" count.
                                if (it.data!!.isvip == "1") {
                                    // Without a vip object, or when vip_type is not "1", the
                                    // remaining-uses text is shown; otherwise the expiry date is
                                    // shown.
                                    if (it.data!!.vip == null || App.vip_type != "1") {
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"
                                    } else {
                                        val formatter = SimpleDateFormat("yyyy-MM-dd")
                                        // exptime is in seconds, so it is multiplied by 1000 to
                                        // get milliseconds before formatting as yyyy-MM-dd.
                                        val time = TimeUtils.millis2String(it.data!!.vip.exptime.toLong() * 1000, formatter)
                                        App.vipTime = it.data!!.vip.exptime
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">$time" + "到期</font>"

                                    }
                                    showDialog()
                                    getService()
                                } else {
                                    if (spUtils.getInt("usercishu", 0) >= App.usercishu) {
                                        showVipHintDialog()
                                    } else {
                                        showDialog()
                                        getService()
                                    }
                                }
                            } else
                                MyToastUtils.showToast("获取我的信息失败!")
                        } else
                            MyToastUtils.showToast(it.msg)
                    }else
                        MyToastUtils.showToast("获取我的信息失败!")

                }.doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("获取我的信息失败!")
                }.subscribe()
    }

    /**
     * Fetches the merge server address, secret and referer; on success it starts the upload chain
     * with an empty file_key so upFile generates a new one.
     */
    fun getService() {
        ApiManage.getApi().serviceAddress
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeGetServiceErrorMapper)
                .doOnNext {
                    if (it != null) {
                        if (it.code == 1) {
                            if (it.data != null) {
                                upFile(it,"")
                            }else{
                                dismissDialog()
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else{
                            dismissDialog()
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }.doOnError{
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Uploads list[pos] as one part of a single merge job, then calls itself until every real file
     * is sent. For [A, B, ph]: A is sent with pos 0 → 1; since 1 < 2 B is sent with pos 1 → 2;
     * since 2 is not < 2, createRecord and startCheck run.
     */
    fun upFile(bean: ServiceAddressBean, file_key: String) {
        val sb = StringBuilder()
        val random = SecureRandom()
        // Builds 20 random decimal digits; their MD5 hex string becomes the job key on the first
        // call only.
        for (i in 0 until 20) {
            sb.append(random.nextInt(10))
        }

        val bilder = MultipartBody.Builder().setType(MultipartBody.FORM)
        bilder.addFormDataPart("userid", mApp.loginUserId)
        bilder.addFormDataPart("AppSecret", bean.data.appSecret)
        bilder.addFormDataPart("serverid", bean.data.serverid)
        bilder.addFormDataPart("password", list.get(pos).pwd)
        bilder.addFormDataPart("merge_all", "1")
        // n is the count of real files, excluding the placeholder; for [A, B, ph] it is "2".
        bilder.addFormDataPart("n", (list.size-1).toString())
        // Later calls pass the first key back in, so every part of the merge shares one file_key.
        val mergeFileKey = if (file_key.length==0)EncryptUtils.encryptMD5ToString(sb.toString())else file_key
        bilder.addFormDataPart("file_key", mergeFileKey)

        if (list.get(pos).file != null) {
            val file = list.get(pos).file
            val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), file)
            bilder.addFormDataPart("file", file.name, requestFile)
        }
        val requestBody = bilder.build()
        // The cursor advances before the request, so the callback compares the index of the next
        // file against list.size-1.
        pos++;
        ApiManage.getUpFileApi().upFile2(requestBody, bean.data.server + "/pdf/merge", bean.data.referer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeUpFileErrorMapper)
                .doOnNext {
                    if (it != null) {
                        if (it.isSuccess()) {
                            if (pos<list.size-1)
                                upFile(bean, mergeFileKey)
                            else{
                                createRecord(it, bean.data.server)
                                startCheck(bean.data.server,it)
                            }
                        } else{
                            dismissDialog()
                            MyToastUtils.showToast("文件上传失败!")
                        }
                    }else{
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }
                }.doOnError{
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Registers the merged output with the backend. The name comes from the text field, with the
     * part after the last dot replaced: "report.docx" → "report.pdf", "a.b.c" → "a.b.pdf",
     * "report" → "report.pdf". The size sent is that of the first file only.
     */
    fun createRecord(bean: UpFilesBean, path: String?) {
        var replace = activity_pdf_merge_name.text.toString()
        var pp_name = ""
        if (replace.lastIndexOf(".") >-1) {
            var dot = replace.lastIndexOf(".")
            pp_name = replace.substring(0, dot)
            pp_name +=".pdf"
        }else{
            pp_name = replace +".pdf"

        }
        // The result is not used; errors are mapped to an empty bean and both handlers are empty.
        ApiManage.getApi().createFileRecord(bean.file_key, pp_name, path, bean.handle_type,FileUtils.getLength(list.get(0).file).toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeCreateRecordErrorMapper)
                .doOnNext(PdfMergeCreateRecordConsumer)
                .doOnError(PdfMergeCreateRecordErrorConsumer)
                .subscribe()
    }

    /**
     * Reports the job status for file_key to the backend without acting on the reply; this code
     * sends "2" on failure or timeout and "3" on success.
     */
    fun upRecord(status: String?, file_key: String?) {
        ApiManage.getApi().upFileRecord(file_key, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeUpRecordErrorMapper)
                .doOnNext(PdfMergeUpRecordConsumer)
                .doOnError(PdfMergeUpRecordErrorConsumer)
                .subscribe()
    }

    /**
     * Polls the job every 5 seconds through checkJieGuo. The tick index starts at 0, so index 120
     * arrives about 605 seconds after subscribing, which ends polling with a failure.
     */
    fun startCheck(path: String?, bean: UpFilesBean) {
        val ticks = Observable.interval(5, TimeUnit.SECONDS)
        ticks.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onNext(aLong: Any) {

                       // The interval emits Long indices, which is why the cast holds.
                       if ((aLong as Long) >= 120){
                           if (mDisposable!=null){
                               if (mDisposable?.isDisposed != null && !mDisposable?.isDisposed!!)
                                   mDisposable?.dispose()
                           }
                           MyToastUtils.showToast("转换失败!")
                           dismissDialog()
                           upRecord("2",bean.file_key)

                       }else
                           checkJieGuo(path,bean)
                    }


                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                    // Storing the disposable here is the only way other methods can stop this
                    // timer.
                    override fun onSubscribe(d: Disposable) {
                        mDisposable=d;
                    }
                })
    }

    /**
     * Asks the server for the job state. Null, unsuccessful or empty replies, and states other
     * than "2" or "3", leave the timer running so the next tick asks again.
     */
    fun checkJieGuo(path: String?, bean: UpFilesBean) {

        ApiManage.getApi().checkJieGuo(path+"/pollings",bean.file_key,bean.handle_type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeCheckJieGuoErrorMapper)
                .doOnNext(Consumer<CheckFileResultBean> {
                    if (it!=null&&it.isSuccess&&!it.data.isNullOrEmpty()){
                        if (it.data.get(0).state.equals("2")){//state=2转换失败
                            dismissDialog()
                            if (mDisposable!=null){
                                if (mDisposable?.isDisposed != null && !mDisposable?.isDisposed!!)
                                    mDisposable?.dispose()
                            }
                            upRecord("2",bean.file_key)
                            MyToastUtils.showToast("转换失败!")
                        }else  if (it.data.get(0).state.equals("3")){//state=3转换成功
                            if (mDisposable!=null){
                                if (mDisposable?.isDisposed != null && !mDisposable?.isDisposed!!)
                                    mDisposable?.dispose()
                            }
                            // Polling is stopped before downloading so later ticks cannot start a
                            // second download.
                            getDownFile(bean.file_key)
                            upRecord("3",bean.file_key)

                        }

                    }
                }).doOnError(PdfMergeCheckJieGuoErrorConsumer)
                .subscribe()
    }

    /**
     * Fetches the merged file for key; PdfMergeGetDownFileConsumer handles the successful response, and
     * errors dismiss the dialog with a toast.
     */
    fun getDownFile(key: String?) {
        ApiManage.getApi().getDownFile(key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(PdfMergeGetDownFileErrorMapper)
                .doOnNext(PdfMergeGetDownFileConsumer(this))
                .doOnError{
                            dismissDialog()
                            MyToastUtils.showToast("服务异常!")
                }.subscribe()
    }

    /**
     * Stops the polling timer so its ticks do not keep issuing requests after the activity is
     * gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mDisposable!=null){
            if (mDisposable?.isDisposed != null && !mDisposable?.isDisposed!!)
                mDisposable?.dispose()
        }
    }

}
