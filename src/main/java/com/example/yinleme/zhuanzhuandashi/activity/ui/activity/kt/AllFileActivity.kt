/*
 * Lets the user browse external storage folder by folder, showing only subfolders and files whose
 * names match the current operation type, and checks a typed PDF password before passing a chosen
 * file on. onCreate and onBackPressed share one refresh sequence: set rootPath and rootFile, list
 * the folder, filter it with getTypeList and hand the result to the list adapter. The type and
 * title extras from the launching intent steer both that filter and which screen the password
 * dialog opens. When isMerge is set, the dialog instead returns the path and password as this
 * activity's result. Both dialogs are created lazily, reused, and have their views rebuilt on
 * every showing.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.SDCardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import kotlinx.android.synthetic.main.activity_all_file.*
import java.io.File
import java.io.IOException

class AllFileActivity : BaseActivity<BasePresent>() {
    //查看密码
    var isSelectEye = false
    //页面类型  false--文件转换 true--文件合并
    var isMerge = false
    //密码输入弹窗
    var dlg: AlertDialog? = null
    /**
     * Hint dialog, created on the first showHintDialog call and reused after that.
     */
    var hintDialog: AlertDialog? = null

    /**
     * Folder currently shown; onBackPressed moves it up one level at a time.
     */
    var rootFile: File? = null
    /**
     * Unfiltered listing of rootFile; fileList is the filtered subset given to the adapter.
     */
    var AllFileList: List<File> = arrayListOf()
    var fileList: List<File> = arrayListOf()
    var mAdapter: BaseQuickAdapter<File, BaseViewHolder>? = null
    var rootPath = ""
    /**
     * Operation key from the intent; it picks the name suffixes in getTypeList and the target
     * screen in the password dialog.
     */
    var type = ""
    var title = ""

    /**
     * Eye icon decoded by creatViewImage; kept in a field so the dismiss listener can recycle it.
     */
    var bitmap: Bitmap? = null
    var bitmapDrawable: BitmapDrawable? = null


    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {

            }
        }
    }

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_file)

        // Sizes the placeholder view to the status bar height so content starts below it.
        var layoutParams = layout_status_height.layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        type = intent.getStringExtra("type")
        title = intent.getStringExtra("title")

        isMerge = intent.getBooleanExtra("isMerge", false)

        activity_all_file_path.isSelected = true
        var linearLayout = LinearLayoutManager(this)
        activity_all_file_rv.layoutManager = linearLayout
        activity_all_file_rv.addItemDecoration(MyRecyclerViewDivider(this, 0, ConvertUtils.dp2px(1F), ContextCompat.getColor(this, R.color.theme_bg)))
        activity_all_file_back.setOnClickListener {
            finish()
        }

        // Browsing always starts at the external storage root, which onBackPressed also treats as
        // the top level.
        rootPath = SDCardUtils.getSDCardPathByEnvironment()
        activity_all_file_path.text = rootPath
        rootFile = File(rootPath)
        AllFileList = rootFile!!.listFiles().toMutableList()
        fileList = getTypeList(AllFileList)
        // The list is only made visible when something matched; an empty result leaves the
        // layout's default visibility in place.
        if (fileList.size > 0) {
            activity_all_file_rv.visibility = View.VISIBLE
            activity_all_file_text.visibility = View.GONE
        }
        mAdapter = AllFilesAdapter(this, R.layout.item_all_files_list, fileList)
        activity_all_file_rv.adapter = mAdapter
    }


    /**
     * Keeps every directory so the user can keep navigating, plus files whose upper-cased name
     * contains one of the suffixes for type and whose size fits the limit; the input order is
     * kept.
     */
    fun getTypeList(list: List<File>): List<File> {
        var newList = arrayListOf<File>()
        for (file in list) {
            if (file.isDirectory) {
                newList.add(file)
            } else {
                // The suffix string is split on "/", so each entry is one accepted suffix, and a
                // match anywhere in the name counts.
                val endlist = FilesImageManager.getInstance().getEndName(type).split("/")
                for (end in endlist) {
                    // The limit is App.Viplimit in megabytes turned into bytes; if it were 10,
                    // files up to 10 * 1024 * 1024 = 10485760 bytes would pass.
                    if (file.name.toUpperCase().contains(end) && FileUtils.getLength(file) <= App.Viplimit * 1024 * 1024) {
                        newList.add(file)
                        // Stops after the first matching suffix so a file is added only once even
                        // if several suffixes match.
                        break
                    }
                }
            }
        }
        return newList
    }

    /**
     * 返回上一级目录并刷新列表，已在根目录时关闭页面
     */
    override fun onBackPressed() {
        // At the storage root the back key closes the screen; anywhere deeper it goes up one
        // folder and runs the same refresh as onCreate.
        if (rootFile?.absolutePath == SDCardUtils.getSDCardPathByEnvironment()) {
            finish()
        } else {
            rootPath = rootFile?.parentFile?.absolutePath ?: throw NullPointerException()
            activity_all_file_path.text = rootPath
            rootFile = File(rootPath)
            AllFileList = rootFile!!.listFiles().toMutableList()
            fileList = getTypeList(AllFileList)
            if (fileList.size > 0) {
                activity_all_file_rv.visibility = View.VISIBLE
                activity_all_file_text.visibility = View.GONE
            }
            // Replaces the data in the existing adapter rather than creating a new one.
            mAdapter?.setNewData(fileList)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending messages so none arrive after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * 判断是否加密
     *
     * @throws IOException
     */
    @Throws(IOException::class)
    internal fun InsertImageDOM(path: String?, pwd: String?) {
        val unethicalreading = PdfReader.unethicalreading
        // The reader is built only to test the password: if the password is wrong, the constructor
        // throws, and the OK handler in showPwdDialog catches that.
        PdfReader(path, pwd?.toByteArray())
    }


    /**
     * Shows the password dialog for one file. On OK it verifies the password, then either returns
     * the path and password to the caller (merge mode) or opens the screen matching type, and
     * finishes this activity in both cases.
     */
    fun showPwdDialog(bean: FileInForBean) {
        if (dlg == null) {
            dlg = AlertDialog.Builder(this).create()
        }
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true)
        dlg?.setCancelable(true)
        val window: Window = dlg?.window!!
        window.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the EditText inside the custom layout take focus and bring up
        // the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_pwd_edit_edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        val dialog_pwd_edit_image = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        val dialog_pwd_edit_ok = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        val dialog_pwd_edit_hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        val dialog_pwd_edit_cancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)

        dialog_pwd_edit_image.setOnClickListener {

            // isSelectEye false means the text is hidden now, so the click reveals it with the
            // open-eye icon; the next click hides it again.
            if (!isSelectEye) {
                creatViewImage(R.drawable.open_eye, HideReturnsTransformationMethod.getInstance(), dialog_pwd_edit_edit)
            } else
                creatViewImage(R.drawable.close_eye, PasswordTransformationMethod.getInstance(), dialog_pwd_edit_edit)
            // Changing the transformation method resets the cursor, so it is moved back to the end
            // of the text.
            dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.text.length)
            dialog_pwd_edit_image.setImageDrawable(bitmapDrawable)
            isSelectEye = !isSelectEye
        }

        dialog_pwd_edit_cancel.setOnClickListener {
            dlg?.dismiss()

        }

        dlg?.setOnDismissListener {
            // The null and isRecycled checks keep a second dismiss from recycling the same bitmap
            // twice.
            if (bitmap != null && !bitmap!!.isRecycled) {
                bitmapDrawable?.callback = null
                bitmap?.recycle()
                bitmap = null
                dialog_pwd_edit_image.setImageDrawable(null)
            }
        }

        dialog_pwd_edit_ok.setOnClickListener {
            // An empty field only shows a toast and keeps the dialog open.
            if (dialog_pwd_edit_edit.text.toString().length == 0)
                MyToastUtils.showToast("请输入密码!")
            else
                try {
                    InsertImageDOM(bean.path, dialog_pwd_edit_edit.text.toString())

                    if (isMerge) {
                        var intent = Intent()
                        intent.putExtra("path", bean.path)
                        intent.putExtra("pwd", dialog_pwd_edit_edit.text.toString())
                        setResult(Activity.RESULT_OK, intent)
                    } else {
                        // "fileread" opens the file viewer with its path and password; the three
                        // image-related types go to PdfToImageActivity; the other types send the
                        // bean as JSON with the password.
                        if (type == "fileread") {
                            var intent = Intent(this, TbsWebviewActivity::class.java)
                            intent.putExtra("path", bean.path)
                            intent.putExtra("password", dialog_pwd_edit_edit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else if (type == "pdftoimage" || type == "pdfgetimage" || type == "pdfrotate") {
                            var intent = Intent(this, PdfToImageActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", dialog_pwd_edit_edit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else if (type == "pdfcompress") {
                            var intent = Intent(this, PdfCompressActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", dialog_pwd_edit_edit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else if (type == "pdfchaifen") {
                            var intent = Intent(this, PdfSplitActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", dialog_pwd_edit_edit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        } else {
                            var intent = Intent(this, PdfToWordActivity::class.java)
                            intent.putExtra("data", Gson().toJson(bean))
                            intent.putExtra("password", dialog_pwd_edit_edit.text.toString())
                            intent.putExtra("title", title)
                            startActivity(intent)
                        }
                    }
                    // finish runs after either branch, so in merge mode the RESULT_OK intent set
                    // above is what the caller receives.
                    finish()
                    dlg?.dismiss()
                } catch (e: Exception) {
                    // Only errors whose message mentions "password" reveal the hint text; any
                    // other failure leaves the dialog open and says the file could not be opened.
                    if (e.message.toString().contains("password")) {
                        dialog_pwd_edit_hint.visibility = View.VISIBLE
                    } else MyToastUtils.showToast("文件打开失败!")
                }
        }

    }

    /**
     * Decodes a fresh bitmap on each call, so the fields always hold the icon currently shown, and
     * applies the given show or hide method to the password field.
     */
    private fun creatViewImage(imageId: Int, method: TransformationMethod, eyeView: EditText) {
        bitmap = BitmapFactory.decodeResource(this.resources, imageId)
        bitmapDrawable = BitmapDrawable(this.resources, bitmap)
        eyeView.transformationMethod = method
    }


    /**
     * Same lazy create, show, then set content pattern as showPwdDialog, for a layout whose only
     * action is a cancel button that dismisses it.
     */
    fun showHintDialog() {
        if (hintDialog == null) {
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog?.show()
        hintDialog?.setCanceledOnTouchOutside(true)
        hintDialog?.setCancelable(true)
        val window: Window = hintDialog?.window!!
        window.setContentView(R.layout.dialog_no_pwd_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val dialog_pwd_edit_cancel = window.findViewById<TextView>(R.id.dialog_no_pwd_hint_cancel)

        dialog_pwd_edit_cancel.setOnClickListener {
            hintDialog?.dismiss()
        }
    }

}
