/*
 * Shows a local document passed in by intent: PDF files render in a PDF view unlocked with the
 * supplied password, and other types open in a TbsReaderView added to a container. Toolbar buttons
 * share the file through a system chooser and open a bottom dialog of conversion options from
 * FilesImageManager. Picking an option starts that conversion and closes this screen. path,
 * fileName, password and title are set in onCreate and then read by the share button, displayFile
 * and the dialog, so they must be filled before any of those run.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.tencent.smtt.sdk.TbsReaderView
import kotlinx.android.synthetic.main.activity_tbs_webview.*

import java.io.File

class TbsWebviewActivity : BaseActivity<BasePresent>() {
    var path: String = ""
    var fileName: String = ""
    var password: String = ""
    // Activity already declares a final getTitle(), so the getter gets its own JVM name
    @get:JvmName("getTitle_2")
    var title: String = ""
    /**
     * Stays null when the PDF branch is taken, so every use goes through a safe call.
     */
    var tbsReaderView: TbsReaderView? = null
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        val layoutParams = layout_status_height.layoutParams
        // Sizes the spacer view to the status bar height so the toolbar content sits below the
        // status bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        // The caller must supply the path, password and title extras, because a missing one cannot
        // be assigned to these non-null fields.
        path = intent.getStringExtra("path")
        password = intent.getStringExtra("password")
        title = intent.getStringExtra("title")
        fileName = File(path).name
        activity_tbs_webview_back.setOnClickListener { finish() }
        //判断文件类型。
        val type = MyUtils.getFileType(path).toUpperCase()
        if (!type.contains("PDF")) {
            // The empty callback ignores every reader event.
            tbsReaderView = TbsReaderView(this) { _, _, _ -> }
            // The reader fills the container.
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            activity_tbs_webview_addview.addView(tbsReaderView, 0, params)
            displayFile(path, fileName)
        } else {
            activity_tbs_webview_addview.visibility = View.GONE
            activity_tbs_webview_pdfView.visibility = View.VISIBLE
            // Opens at the first page, with 5 units of spacing between pages.
            activity_tbs_webview_pdfView.fromFile(File(path)).defaultPage(0).spacing(5).password(password).enableAntialiasing(true).load()
        }
        activity_tbs_webview_fenxiang.setOnClickListener {
            var uri: Uri
            val shareIntent = Intent(Intent.ACTION_SEND)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(path))
            } else {
                uri = Uri.fromFile(File(path))
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // The MIME type is worked out from the file name so the chooser only offers apps that
            // accept it.
            shareIntent.type = FilesImageManager.getInstance().getType(fileName)
            startActivity(Intent.createChooser(shareIntent, "分享$fileName" + "到"))
        }
        // The match ignores case, so "a.HTML" leaves the conversion button at its layout
        // visibility and every other name makes it visible.
        if (!fileName.toUpperCase().contains(".html".toUpperCase())) {
            activity_tbs_webview_zhuanhuan.visibility = View.VISIBLE
        }
        activity_tbs_webview_zhuanhuan.setOnClickListener {
            showZhuanHuanDialog()
        }
    }

    private fun displayFile(filePath: String, fileName: String) {
        // The reader writes its working files here; this folder is passed as tempPath below.
        var bsReaderTemp = Environment.getExternalStorageDirectory().path + "/TbsReaderTemp"
        var bsReaderTempFile = File(bsReaderTemp)
        if (!bsReaderTempFile.exists()) {
            var mkdir = bsReaderTempFile.mkdir();
            // A failure is only logged, and opening the file still goes ahead.
            if (!mkdir) {
                MyLogUtils.testLog("创建/TbsReaderTemp失败！！！！！")
            }
        }
        var bundle = Bundle()
        bundle.putString("filePath", filePath)
        bundle.putString("tempPath", bsReaderTemp)
        // Only called after tbsReaderView is assigned in onCreate, so the result is non-null here;
        // openFile runs only when preOpen accepts the extension.
        var canOpen = tbsReaderView?.preOpen(MyUtils.getFileType(fileName), false)
        if (canOpen!!) {
            tbsReaderView?.openFile(bundle)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // In the PDF case the reader is null, so both calls are skipped.
        tbsReaderView?.onStop()
        tbsReaderView?.destroyDrawingCache()
    }

    var zhuanhuanDialog: AlertDialog? = null
    var shareDialog: AlertDialog? = null
    fun showZhuanHuanDialog() {
        // The dialog is created once and reused, but each call inflates its content and sets up
        // its list again.
        if (zhuanhuanDialog == null) zhuanhuanDialog = AlertDialog.Builder(this).create()
        // The window is set up after show(), so the custom layout and attributes apply to the
        // dialog's existing window.
        zhuanhuanDialog?.show()
        zhuanhuanDialog?.setCanceledOnTouchOutside(true)
        val window = zhuanhuanDialog?.window!!
        window.setContentView(R.layout.dialog_zhuanhuan_tab)
        window.setGravity(Gravity.BOTTOM)
        window.decorView.setPadding(0, 0, 0, 0)
        val attributes = window.attributes
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes.horizontalMargin = 0f
        window.attributes = attributes
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and interact with the input
        // method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val rv = window.findViewById<RecyclerView>(R.id.dialog_zhuanhuan_tab_rv)
        val layoutManager = GridLayoutManager(this, 4)
        rv.layoutManager = layoutManager
        // A 5dp gap between cells, converted to pixels.
        rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
        val list = FilesImageManager.getInstance().getImageTextList(title, fileName)
        // With no options, the dialog that was just shown is dismissed at once and a toast is
        // shown instead.
        if (!(list.size > 0)) {
            MyToastUtils.showToast("没有更多转换方式!")
            zhuanhuanDialog?.dismiss()
        } else {
            val adapter = object : BaseQuickAdapter<ImageTextBean, BaseViewHolder>(R.layout.item_zhuanhuan_tab, list) {
                override fun convert(helper: BaseViewHolder?, item: ImageTextBean?) {
                    helper?.setText(R.id.item_zhuanhuan_tab_text, item?.title)
                    var image = helper?.getView<ImageView>(R.id.item_zhuanhuan_tab_image)
                    ImageLoadUtils.loadImage(item?.url, image, R.drawable.yuan_default)
                    helper?.itemView?.setOnClickListener {
                        // Passes the chosen option's title with the current password and path,
                        // then finishes this activity so the user does not come back to it.
                        FilesImageManager.getInstance().goToZhuanhuan(this@TbsWebviewActivity, item?.title, password, path)
                        zhuanhuanDialog?.dismiss()
                        finish()
                    }

                }
            }
            rv.adapter = adapter
            // On close, the list is cleared and the adapter is detached; the next call asks
            // FilesImageManager for the options again.
            zhuanhuanDialog?.setOnDismissListener {
                list.clear()
                rv.adapter = null
            }
        }
    }

    /**
     * Rather than reloading the current viewer, this stops the reader, copies the new extras and
     * starts a fresh instance of this activity, then finishes this one. That way onCreate builds
     * the correct viewer type for the new file.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        tbsReaderView?.onStop()
        path = (intent?.getStringExtra("path"))!!
        password = intent?.getStringExtra("password")!!
        title = intent?.getStringExtra("title")!!
        var startIntent = Intent(this, TbsWebviewActivity::class.java)
        startIntent.putExtra("path", path)
        startIntent.putExtra("password", password)
        startIntent.putExtra("title", title)
        startActivity(startIntent)
        finish()
    }
}
