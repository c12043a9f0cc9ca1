/*
 * Shows a searchable, name-sorted list of documents, tagged by source folder, and hands a tapped
 * file to a tool screen chosen by the "type" extra, or back to the caller when merging. Once
 * read-storage permission is granted, startCheCkFile runs three jobs that collect candidate files
 * (probing PDFs for a password, shown as a lock icon) and post coded messages to the handler (FileListScanHandler), which builds
 * FileInForBean entries by source folder. The search box and the tab group both rebuild the shown
 * rows through sort and upDataList, and refresh the tab counts through getFileNumber. A tapped PDF
 * is test-opened with PdfReader; an encrypted one goes through a password dialog that test-opens
 * it with the typed password before passing it on.
 * The all-files button defers to AllFileActivity and relays its result to this screen's caller.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.itextpdf.text.pdf.PdfReader
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import kotlinx.android.synthetic.main.activity_file_list.*

import java.io.File
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

/**
 * Screen state lives in fields. The raw scan lists feed the handler, the handler fills the entry
 * lists, and sort filters the per-tab source lists. The type and title values from the launching
 * intent steer every route below.
 */
class FileListActivity : com.example.yinleme.zhuanzhuandashi.base.BaseActivity<com.example.yinleme.zhuanzhuandashi.base.BasePresent>() {
    override fun createPresenter(): com.example.yinleme.zhuanzhuandashi.base.BasePresent = com.example.yinleme.zhuanzhuandashi.base.BasePresent()
    /**
     * Created once on first use, then reused on every later call to showHintDialog.
     */
    var hintDialog: AlertDialog? = null
    /**
     * Eye-toggle state of the password field: false means the text is masked, so the next tap
     * shows it in clear with the open-eye icon.
     */
    var isSelectEye = false
    /**
     * When true, a verified password ends the screen with the file path and password as its result
     * instead of opening a tool screen.
     */
    var isMerge = false
    /**
     * Password dialog, created once and reused; its layout, views and listeners are rebuilt on
     * every showPwdDialog call.
     */
    var dlg: AlertDialog? = null
    /**
     * Backs the current eye icon; it is decoded anew on each toggle and recycled when the password
     * dialog is dismissed.
     */
    var bitmap: Bitmap? = null
    var bitmapDrawable: BitmapDrawable? = null
    var mAdapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null
    /**
     * Raw scan results. files gets the device-wide search by the type's extensions, files2 the
     * search of App.WEIXIN_DATA_DOWN_PATH and files4 the search of App.QQ_DATA_DOWN_PATH.
     */
    var files: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    var files2: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    var files3: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    var files4: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    var files5: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    var files6: MutableList<com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean> = ArrayList()
    /**
     * Entries built by the handler: fileInForList3 from files2 and fileInForList5 from files4, for
     * files outside the app, WeChat and QQ folders.
     */
    var fileInForList: MutableList<FileInForBean> = ArrayList()
    var fileInForList2: MutableList<FileInForBean> = ArrayList()
    var fileInForList3: MutableList<FileInForBean> = ArrayList()
    var fileInForList4: MutableList<FileInForBean> = ArrayList()
    var fileInForList5: MutableList<FileInForBean> = ArrayList()
    var fileInForList6: MutableList<FileInForBean> = ArrayList()
    var fileInForList7: MutableList<FileInForBean> = ArrayList()

    /**
     * Source lists behind the tabs: sort reads allFileList, wxFileList and qqFileList for the all,
     * weixin and qq tabs.
     */
    var wxFileList: MutableList<FileInForBean> = ArrayList()
    var qqFileList: MutableList<FileInForBean> = ArrayList()
    var appFileList: MutableList<FileInForBean> = ArrayList()
    var allFileList: MutableList<FileInForBean> = ArrayList()
    /**
     * Routing key from the intent, such as "fileread", "pdfcompress" or "pdfchaifen"; it also
     * selects the extension string through FilesImageManager.getEndName.
     */
    var type = ""
    var title = ""

    /**
     * Selected tab: 1 all, 2 weixin, 3 qq. The search watcher reads it to know which source list
     * to refilter.
     */
    var selectMuLu = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)

        // Sizes the spacer under the status bar to the bar's height; it is set inside onCreate,
        // before the first layout pass, so no extra layout request is made.
        var layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        // Both string extras must be present, because their values are assigned to non-null
        // properties and a missing extra fails right here.
        type = intent.getStringExtra("type")
        title = intent.getStringExtra("title")
        isMerge = intent.getBooleanExtra("isMerge", false)

        // Runtime permission requests only exist from API 23 on; below it the permissions are
        // granted at install. The scan itself starts in onRequestPermissionsResult once read
        // access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyUtils.requestPermissions(this, permissions)
        } else onRequestPermissionsResult(App.MY_PERMISSION_REQUEST_CODE, permissions!!, IntArray(0))

        activity_file_list_title.text = title
        activity_file_list_back.setOnClickListener { finish() }
        val layoutmanger = LinearLayoutManager(this)
        activity_file_list_rv.layoutManager = layoutmanger
        // Adds a 1dp divider in the theme background colour; dp2px converts the height to pixels
        // for this screen's density.
        activity_file_list_rv.addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1f), ContextCompat.getColor(this, R.color.theme_bg)))

        // The adapter is built here only when allFileList already holds entries; otherwise
        // upDataList creates it on the first non-empty list.
        if (allFileList.size > 0) {
            val sortedList = sort(allFileList)
            activity_file_list_rv.visibility = View.VISIBLE
            activity_file_list_nofile.visibility = View.GONE
            // This adapter and the one in upDataList bind rows the same way. A change to one alone
            // would make rows look or route differently depending on which path created the
            // adapter.
            mAdapter = FileListInitialAdapter(this, AtomicReference(sortedList), R.layout.item_files_list3, sortedList)
            activity_file_list_rv.adapter = mAdapter
        }
        // The tab label counts the entries in the source list that match both the search text and
        // one of the type's extensions.
        activity_file_list_all.text = "全部(${getFileNumber(allFileList)})"

        // Started for a result, so that a choice made in AllFileActivity can be relayed to this
        // screen's caller in onActivityResult.
        activity_file_list_allfile.setOnClickListener {
            val intent = Intent(this, AllFileActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            intent.putExtra("isMerge", isMerge)
            startActivityForResult(intent, 10023)
        }

        // Switching tabs stores the tab code for the search watcher, then shows that tab's source
        // list filtered and sorted.
        activity_file_list_radiogroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.activity_file_list_all -> {
                    selectMuLu = 1
                    upDataList(sort(allFileList))
                }
                R.id.activity_file_list_qq -> {
                    selectMuLu = 3
                    upDataList(sort(qqFileList))
                }
                R.id.activity_file_list_weixin -> {
                    selectMuLu = 2
                    upDataList(sort(wxFileList))
                }
            }
        }
        // Each edit refilters the current tab and recounts all three tabs, since the counts also
        // depend on the search text.
        activity_file_list_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                when {
                    selectMuLu == 1 -> {
                        upDataList(sort(allFileList))
                    }
                    selectMuLu == 2 -> {
                        upDataList(sort(wxFileList))
                    }
                    selectMuLu == 3 -> {
                        upDataList(sort(qqFileList))
                    }
                }
                activity_file_list_weixin.text = "微信(${getFileNumber(wxFileList)})"
                activity_file_list_qq.text = "QQ(${getFileNumber(qqFileList)})"
                activity_file_list_all.text = "全部(${getFileNumber(allFileList)})"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    /**
     * Returns a new list and leaves the input untouched. It keeps names that contain the search
     * text, ignoring case, then orders them with String.compareTo, which is case-sensitive:
     * "A.pdf" (65) and "Z.pdf" (90) both sort before "a.pdf" (97).
     */
    fun sort(list: List<FileInForBean>): MutableList<FileInForBean> {
        val mList: MutableList<FileInForBean> = ArrayList()
        for (item in list) {
            if (item.name.toUpperCase().contains(activity_file_list_edit.text.toString().toUpperCase())) mList.add(item)
        }
        Collections.sort(mList, object : Comparator<FileInForBean> {
            override fun compare(o1: FileInForBean, o2: FileInForBean): Int {
                return o1.name.compareTo(o2.name)
            }
        }) // 默认升序
        return mList
    }

    override fun onDestroy() {
        super.onDestroy()
        fileInForList.clear()
        fileInForList2.clear()
        fileInForList3.clear()
        fileInForList4.clear()
        fileInForList5.clear()
        fileInForList6.clear()
        fileInForList7.clear()
        files.clear()
        files2.clear()
        files3.clear()
        files4.clear()
        files5.clear()
        files6.clear()
        // Dropping pending messages keeps scan results that arrive after destruction from being
        // handled on a finished screen.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Only a RESULT_OK reply to request 10023 is handled. Its path and pwd are copied into this
     * screen's own result and the screen closes, so the choice made in AllFileActivity reaches
     * whoever started this list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    10023-> {
                        val intent = Intent()
                        intent.putExtra("path", data?.getStringExtra("path"))
                        intent.putExtra("pwd", data?.getStringExtra("pwd") ?: null)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        }
    }

    // 用密码打开pdf文件，密码错误时抛出异常
    fun InsertImageDOM(path: String?,pwd:String?) {
        PdfReader.unethicalreading
        // Kotlin's toByteArray encodes the password as UTF-8, and a null pwd is passed as null.
        // The reader is built only to see whether opening throws; the caller relies on that
        // exception.
        PdfReader(path,pwd?.toByteArray())
    }

    // 扫描时检测pdf是否加密, 列表中加密的pdf显示加密图标
    fun isPwdPdf(file: File): Boolean {
        if (!MyUtils.getFileType(file.absolutePath).toUpperCase().contains("PDF")) return false
        try {
            InsertImageDOM(file.absolutePath, "")
        } catch (e: Exception) {
            return e.message.toString().contains("password")
        }
        return false
    }

    /**
     * Used in "pdfdecode" mode for a PDF that opens without a password. It has no password entry,
     * only a message and a cancel button.
     */
    fun showHintDialog() {
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        // The custom layout is set on the window after show(), replacing the dialog's default
        // content on every call.
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true) //点击外部取消
        hintDialog?.setCancelable(true) //可取消

        val window = hintDialog?.window!!
        //设置弹出框加载的布局
        window.setContentView(R.layout.dialog_no_pwd_hint)
        //设置背景
        window.setBackgroundDrawableResource(R.color.transparency)
        // AlertDialog sets these flags when its own content has no input field. Clearing them lets
        // views in the custom layout take focus and bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        val dialog_no_pwd_hint_cancel = window.findViewById<TextView>(R.id.dialog_no_pwd_hint_cancel)
        dialog_no_pwd_hint_cancel.setOnClickListener { v ->
            hintDialog?.dismiss()
        }
    }

    /**
     * Asks for the password of an encrypted entry and checks it by opening the PDF. On
     * success it either returns the password to a merging caller or opens the tool chosen by type
     * with a "password" extra. Views are looked up again on each call because setContentView
     * rebuilds the layout, and all listeners are rebound so they capture the current bean.
     */
    fun showPwdDialog(bean: FileInForBean?) {
        if (dlg == null) {
            dlg = AlertDialog.Builder(this).create()
        }
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true) //点击外部取消
        dlg?.setCancelable(true) //可取消
        val window = dlg?.window!!
        //设置弹出框加载的布局
        window.setContentView(R.layout.dialog_pwd_edit)
        //设置背景
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val mEdit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val mivImage = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val dialog_pwd_edit_ok = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val dialog_pwd_edit_hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val mTvCancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)

        // Swapping the transformation method shows or masks the typed text. Setting the selection
        // afterwards keeps the cursor at the end of the text.
        mivImage.setOnClickListener { v ->
            if (!isSelectEye) {
                val ts = HideReturnsTransformationMethod.getInstance()
                creatViewImage(R.drawable.open_eye, ts, mEdit)
            } else {
                val ts = PasswordTransformationMethod.getInstance()
                creatViewImage(R.drawable.close_eye, ts, mEdit)
            }
            mEdit.setSelection(mEdit.text.length)
            mivImage.setImageDrawable(bitmapDrawable)
            //改变标志
            isSelectEye = !isSelectEye
        }

        mTvCancel.setOnClickListener { v ->
            dlg?.dismiss()
        }
        // The dismiss listener is replaced on each call, so it clears the image view of the
        // current layout. The null and isRecycled checks stop the bitmap from being recycled
        // twice.
        dlg?.setOnDismissListener {
            if (bitmap != null && !bitmap!!.isRecycled) {
                bitmapDrawable?.callback = null
                bitmap?.recycle()
                bitmap = null
                mivImage.setImageDrawable(null)
            }
        }
        // An empty field only shows a toast. Otherwise the password is tested first, and a result
        // is set or a tool opened only if that test passes.
        dialog_pwd_edit_ok.setOnClickListener {
            if (mEdit.text.toString().length == 0) {
                MyToastUtils.showToast("请输入密码!")
            } else {
                try {
                    InsertImageDOM(bean?.path,mEdit.text.toString())
                    if (isMerge) {
                        val intent = Intent()
                        intent.putExtra("path", bean?.path)
                        intent.putExtra("pwd", mEdit.text.toString())
                        setResult(Activity.RESULT_OK, intent)
                    } else {
                        if (type == "fileread") {
                            val intent = Intent(this, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean?.path)
                            intent.putExtra("password", mEdit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else if (type == "pdftoimage" || type == "pdfgetimage" || type == "pdfrotate") {
                            val intent = Intent(this, PdfToImageActivity::class.java)
                            intent.putExtra("data", com.google.gson.Gson().toJson(bean))
                            intent.putExtra("password", mEdit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        }else if (type == "pdfcompress") {
                            val intent = Intent(this, PdfCompressActivity::class.java)
                            intent.putExtra("data", com.google.gson.Gson().toJson(bean))
                            intent.putExtra("password", mEdit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        }else if (type == "pdfchaifen") {
                            val intent = Intent(this, PdfSplitActivity::class.java)
                            intent.putExtra("data", com.google.gson.Gson().toJson(bean))
                            intent.putExtra("password", mEdit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this, PdfToWordActivity::class.java)
                            intent.putExtra("data", com.google.gson.Gson().toJson(bean))
                            intent.putExtra("password", mEdit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        }
                    }
                    // finish runs on both routes, so after a successful unlock the list closes
                    // either way.
                    finish()
                    dlg?.dismiss()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        dialog_pwd_edit_hint.visibility = View.VISIBLE
                    } else MyToastUtils.showToast("文件打开失败!")
                }
            }
        }
    }

    /**
     * Decodes a fresh bitmap for the icon and wraps it in bitmapDrawable, which the caller then
     * sets on the image view; the transformation is applied to the field at the same time.
     */
    private fun creatViewImage(imageId: Int, ts: TransformationMethod, mEdit: EditText) {
        bitmap = BitmapFactory.decodeResource(resources, imageId)
        bitmapDrawable = BitmapDrawable(resources, bitmap)
        mEdit.transformationMethod = ts
    }


    /**
     * Counts the entries whose upper-cased name contains the upper-cased search text and at least
     * one piece of getEndName(type) split on "/". The inner break counts a file once, even when
     * several pieces match its name.
     */
    fun getFileNumber(list: List<FileInForBean>): Int {
        val newList: MutableList<FileInForBean> = ArrayList()
        for (bean in list) {
            val endlist = com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager.getInstance().getEndName(type).split("/")
            for (item in endlist) {
                if (bean.name.toUpperCase().contains(item) && bean.name.toUpperCase().contains(activity_file_list_edit.text.toString().toUpperCase())) {
                    newList.add(bean)
                    break
                }
            }
        }

        return newList.size
    }

    /**
     * Shows the list or the empty view. An empty list hides the rows but keeps the adapter and its
     * old data. A non-empty list reuses the adapter through setNewData, creating it only on first
     * use.
     */
    fun upDataList(list: List<FileInForBean>) {
        if (list.size > 0) {
            if (activity_file_list_rv.visibility == View.GONE) {
                activity_file_list_rv.visibility = View.VISIBLE
                activity_file_list_nofile.visibility = View.GONE
            }
            // Row binding here is the same as in the onCreate adapter; whichever path runs first
            // creates the single adapter.
            if (mAdapter == null) {
                mAdapter = FileListFilteredAdapter(this, list, R.layout.item_files_list3, list)
                activity_file_list_rv.adapter = mAdapter
            } else {
                mAdapter?.setNewData(list)
            }
        } else {
            if (activity_file_list_nofile.visibility == View.GONE) {
                activity_file_list_rv.visibility = View.GONE
                activity_file_list_nofile.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Storage permissions requested in onCreate on API 23 and later.
     */
    var permissions: Array<String>? = arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Read access is checked through the package manager rather than grantResults. If it is
     * missing nothing else happens, and this is the only place in the class that calls
     * startCheCkFile.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            if (packageManager.checkPermission("android.permission.READ_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_GRANTED) {
                // These QbSdk callbacks log progress and record in spUtils whether view init
                // succeeded and whether the core download and install finished.
                val preInitCallback = object : QbSdk.PreInitCallback {
                    override fun onViewInitFinished(isX5Core: Boolean) {
                        MyLogUtils.testLog("isX5InItSuccess onViewInitFinished" + isX5Core)
                        spUtils.put("isX5InItSuccess", isX5Core)
                    }

                    override fun onCoreInitFinished() {
                        MyLogUtils.testLog("isX5InItSuccess onCoreInitFinished")
                    }
                }

                QbSdk.setTbsListener(object : TbsListener {
                    override fun onDownloadFinish(resultCode: Int) {
                        MyLogUtils.testLog("isX5InItSuccess onDownloadFinish" + resultCode)
                        if (resultCode == 100) {
                            spUtils.put("isX5DownSuccess", true)
                        }
                    }

                    override fun onInstallFinish(resultCode: Int) {
                        spUtils.put("isX5InstallSuccess", true)
                        MyLogUtils.testLog("isX5InItSuccess onInstallFinishtrue")
                    }

                    override fun onDownloadProgress(progress: Int) {
                        MyLogUtils.testLog("isX5InItSuccess onDownloadProgress" + progress)
                    }
                })
                QbSdk.initX5Environment(applicationContext, preInitCallback)

                showDialog()
                startCheCkFile()
            }
        }
    }

    /**
     * Starts three jobs on SearchThreadManager: a device-wide search by the type's extensions into
     * files, and searches of App.WEIXIN_DATA_DOWN_PATH and App.QQ_DATA_DOWN_PATH into files2 and files4.
     * Each job posts its own code to handler when it finishes, and the handler builds entries from
     * the matching list.
     */
    fun startCheCkFile() {
        val deviceSearch = object : Runnable {
            override fun run() {
                // getEndName(type) gives a "/"-separated extension string, which the search takes
                // as an array of pieces.
                val list: List<String> = MyUtils.getSpecificTypeOfFile(App.getApp(), com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager.getInstance().getEndName(type).split("/").toTypedArray())
                for (absolutePath in list) {
                    val bean = com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean()
                    bean.file = File(absolutePath)
                    bean.isPwd = isPwdPdf(bean.file)
                    files.add(bean)
                }
                // Message codes must match handleMessage: 3 for this list, 2 for files2 and 4 for
                // files4.
                val msg = Message()
                msg.what = 3
                handler.sendMessage(msg)
            }
        }
        val weixinFolderSearch = object : Runnable {
            override fun run() {
                val list = com.example.yinleme.zhuanzhuandashi.manager.SearchFileManager.searchFiles(File(App.WEIXIN_DATA_DOWN_PATH), com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager.getInstance().getEndName(type))
                for (item: File in list) {
                    val bean = com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean()
                    bean.file = item
                    bean.isPwd = isPwdPdf(item)
                    files2.add(bean)
                }
                val msg = Message()
                msg.what = 2
                handler.sendMessage(msg)
            }
        }
        val qqFolderSearch = object : Runnable {
            override fun run() {
                val list = com.example.yinleme.zhuanzhuandashi.manager.SearchFileManager.searchFiles(File(App.QQ_DATA_DOWN_PATH), com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager.getInstance().getEndName(type))
                for (item: File in list) {
                    val bean = com.example.yinleme.zhuanzhuandashi.bean.FilePwdBean()
                    bean.file = item
                    bean.isPwd = isPwdPdf(item)
                    files4.add(bean)
                }
                val msg = Message()
                msg.what = 4
                handler.sendMessage(msg)
            }
        }
        // SearchThreadManager runs the jobs one by one, WeChat folder, QQ folder, then device-wide, so the
        // merge (code 3) is handled after both folder lists.
        com.example.yinleme.zhuanzhuandashi.manager.SearchThreadManager.getInstance().run(weixinFolderSearch)
        com.example.yinleme.zhuanzhuandashi.manager.SearchThreadManager.getInstance().run(qqFolderSearch)
        com.example.yinleme.zhuanzhuandashi.manager.SearchThreadManager.getInstance().run(deviceSearch)
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it runs on the main
     * thread's looper, and all entry building happens there.
     */
    val handler: Handler = FileListScanHandler(this)
}
