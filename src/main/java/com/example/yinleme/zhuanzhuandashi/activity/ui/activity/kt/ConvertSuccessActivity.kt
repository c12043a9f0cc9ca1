/*
 * Shows the result screen after a file conversion. It reads the output path, title, download link
 * and server file key from the launching intent, then fills in the name, size and preview, and
 * wires buttons for preview or saving to the album, sharing, renaming and going to MainActivity.
 * Server calls through ApiManage mark the file read and rename it. A successful rename rewrites
 * fileName, filePath and downUrl, which the share actions read later, so sharing after a rename
 * uses the new name and link. Login is judged by a non-empty mApp.token and VIP by App.isVip equal
 * to "1", and closing the screen queues a rescan of the download folder.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MainEvent
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.manager.MyNotificationManager
import com.example.yinleme.zhuanzhuandashi.manager.MyTencentShareListener
import com.example.yinleme.zhuanzhuandashi.manager.SearchFilesRunnable
import com.example.yinleme.zhuanzhuandashi.manager.ThreadManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.tauth.Tencent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.greenrobot.eventbus.EventBus

class ConvertSuccessActivity : BaseActivity<BasePresent>() {

    /**
     * Built once on first use and then reused; each call to showReNameDialog sets its content view
     * again and rebinds the listeners.
     */
    var reNameDialog: AlertDialog? = null
    var shareDialog: AlertDialog? = null
    /**
     * Absolute path of the converted file; reassigned after a successful rename, so later preview,
     * save and share actions use the renamed path.
     */
    var filePath: String = ""
    /**
     * Link given to WeChat, QQ and the clipboard; it comes from the intent and is replaced after a
     * rename by fileurl, or by downloadurl when fileurl is empty.
     */
    var downUrl: String = ""
    var title: String = ""
    var fileName: String = ""
    /**
     * Server-side key sent with both the read and the rename requests.
     */
    var filekey: String = ""

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_convert_success)

        // Sets the placeholder view's height to the status bar height so the content starts below
        // the bar.
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        // Counts visits separately for logged-in users and guests; each visit adds one, starting
        // from 0 when the key is unset.
        if (mApp.token.isNotEmpty()) {
            spUtils.put("usercishu", spUtils.getInt("usercishu", 0) + 1)
        } else {
            spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1)
        }
        // Marks the result as read here; opening a preview later posts "unread" and sets
        // isShowRead back to false.
        EventBus.getDefault().post(MainEvent("read"))
        spUtils.put("isShowRead", true)

        // All four extras are expected from the caller; fileName is the last path segment, e.g.
        // /a/b/report.pdf gives report.pdf.
        filePath = intent.getStringExtra("path")
        title = intent.getStringExtra("title")
        downUrl = intent.getStringExtra("down")
        filekey = intent.getStringExtra("filekey")
        fileName = File(filePath).name

        findViewById<ImageView>(R.id.activity_convert_success_back).setOnClickListener { finish() }

        // Names over 16 characters show their first 16 characters plus "...", so a 20-character
        // name loses its last 4; reName applies the same rule.
        findViewById<TextView>(R.id.activity_convert_success_name).text = if (fileName.length > 16) {
            fileName.substring(0, 16) + "..."
        } else fileName

        findViewById<TextView>(R.id.activity_convert_success_size).text = MyUtils.FormetFileSize(FileUtils.getFileLength(filePath))

        findViewById<TextView>(R.id.activity_convert_success_title).text = title

        // For the two image-processing titles, the large image layout replaces the icon layout and
        // loads the file itself.
        if (title == "图片格式转换" || title == "图片压缩") {
            findViewById<RelativeLayout>(R.id.activity_convert_success_image_layout2).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.activity_convert_success_image_layout1).visibility = View.GONE
            ImageLoadUtils.loadImage(filePath, findViewById(R.id.activity_convert_success_image2), R.drawable.image_default)
        } else {
            //图片转换后预览
            if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(filePath).toUpperCase())) {
                findViewById<RelativeLayout>(R.id.activity_convert_success_image_layout2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.activity_convert_success_image_layout1).visibility = View.GONE
                ImageLoadUtils.loadImage(filePath, findViewById(R.id.activity_convert_success_image2), R.drawable.image_default)
            } else {
                ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this, MyUtils.getFileType(filePath), 2),
                        findViewById(R.id.activity_convert_success_image), R.drawable.image_default)
            }
        }

        //扫描下载得文件
        if (!FilesImageManager.image.toLowerCase().contains(MyUtils.getFileType(fileName))) {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(filePath))))
        }

        findViewById<LinearLayout>(R.id.activity_convert_success_yulan).setOnClickListener {
            // The action follows the button's label, which the block further down may change, so
            // the label is read at click time rather than when the listener is set.
            if (findViewById<TextView>(R.id.activity_convert_success_yulan_text).text.toString() == "预览文件") {
                // Opens the web preview with an empty password, flips the read marker to unread
                // and reports the read to the server.
                val intent = Intent(this@ConvertSuccessActivity, TbsWebviewActivity::class.java)
                intent.putExtra("path", filePath)
                intent.putExtra("title", title)
                intent.putExtra("password", "")
                startActivity(intent)
                EventBus.getDefault().post(MainEvent("unread"))
                spUtils.put("isShowRead", false)
                readFile(filekey)
            } else {
                //压缩包预览，否则保存图片
                if (FilesImageManager.getInstance().isSaveImage(title) && MyUtils.getFileType(filePath).toUpperCase().contains("zip".toUpperCase())) {
                    val intent = Intent(this@ConvertSuccessActivity, ImageYuLanActivity::class.java)
                    intent.putExtra("path", filePath)
                    intent.putExtra("title", title)
                    intent.putExtra("password", "")
                    startActivity(intent)
                    EventBus.getDefault().post(MainEvent("unread"))
                    spUtils.put("isShowRead", false)
                    readFile(filekey)
                } else {
                    // Copies the file into the save-image folder under the same name, scans the
                    // copy, then deletes the original and closes, so the original path no longer
                    // exists afterwards. A failed copy keeps the original and the screen.
                    val file = File(filePath)
                    val copyPath = MyUtils.getSaveImagePath() + file.name
                    if (!FileUtils.copy(filePath, copyPath)) {
                        MyToastUtils.showToast("保存失败!")
                        return@setOnClickListener
                    }
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(File(copyPath))))
                    MyToastUtils.showToast("保存成功!")
                    file.delete()
                    finish()
                }
            }
        }

        //判断预览按钮显示
        if (FilesImageManager.getInstance().isNoYulan(title)) {
            findViewById<LinearLayout>(R.id.activity_convert_success_yulan).visibility = View.GONE
            findViewById<TextView>(R.id.activity_convert_success_hint).text = getString(R.string.convertsuccessHint)
        } else {
            if (FilesImageManager.getInstance().isSaveImage(title) || title == "图片格式转换" || title == "图片压缩" || title == "CAD转图片") {
                findViewById<TextView>(R.id.activity_convert_success_yulan_text).text = "保存至相册"
                val drawable = ContextCompat.getDrawable(this, R.drawable.xiazai_icon)
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                findViewById<TextView>(R.id.activity_convert_success_yulan_text).setCompoundDrawables(drawable, null, null, null)
            }
        }

        // Guests get the login dialog instead of the share sheet.
        findViewById<LinearLayout>(R.id.activity_convert_success_fenxiang).setOnClickListener {
            if (mApp.token.isNotEmpty()) {//已登陆
                showShareDialog()
            } else showloginDialog()
        }

        findViewById<TextView>(R.id.activity_convert_success_files).setOnClickListener {
            // Opens MainActivity with isFlies set and closes this screen.
            startActivity(Intent(this@ConvertSuccessActivity, MainActivity::class.java).putExtra("isFlies", true))
            finish()
        }

        findViewById<TextView>(R.id.activity_convert_success_name).setOnClickListener {
            if (mApp.token.isNotEmpty()) {
                showReNameDialog()
            } else {
                MyToastUtils.showToast("登录后可修改文件名!")
            }
        }

        // Only logged-in users get the notification; tapping it opens MainActivity with the same
        // flag, and FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
        // request code 0.
        if (mApp.token.isNotEmpty()) {
            val intent = Intent(this, MainActivity::class.java).putExtra("isFlies", true)
            val pi = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT)
            MyNotificationManager.getInstance().create("文件转换成功", "点击可至文件库查看", pi)
        }


    }

    /**
     * Shows the dialog before touching its window, because the content view is set on the window
     * after show.
     */
    fun showReNameDialog() {
        if (reNameDialog == null) {
            reNameDialog = AlertDialog.Builder(this).create()
        }

        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        reNameDialog?.setCancelable(true)

        val window = reNameDialog?.window!!
        window.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        //解决对话框和软件盘冲突
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_rename_edit = window.findViewById<EditText>(R.id.dialog_rename_edit)
        val dialog_rename_cancel = window.findViewById<TextView>(R.id.dialog_rename_cancel)
        val dialog_rename_ok = window.findViewById<TextView>(R.id.dialog_rename_ok)


        // Prefills the name without its extension, e.g. report.pdf gives report, and puts the
        // cursor at the end.
        val dotIndex = fileName.lastIndexOf(".")
        val baseName = fileName.substring(0, dotIndex)
        dialog_rename_edit.setText(baseName)
        dialog_rename_edit.setSelection(dialog_rename_edit.text.toString().length)

        dialog_rename_ok.setOnClickListener {
            // The emptiness check runs on the untrimmed text, while the trimmed text is what
            // reName sends.
            if (dialog_rename_edit.text.toString().isNotEmpty()) {
                // The progress dialog opened here is closed in reName's next or error callback.
                showDialog()
                reName(dialog_rename_edit.text.toString().trim())
                reNameDialog?.dismiss()
            } else MyToastUtils.showToast("请输入新文件名")
        }

        dialog_rename_cancel.setOnClickListener { reNameDialog?.dismiss() }
    }

    /**
     * Runs on the io scheduler with no result handling; the read report succeeds or fails without
     * any effect on the screen.
     */
    fun readFile(filekey: String?) {
        ApiManage.getApi().setRead(filekey).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ConvertSuccessReadFileErrorFallback)
                .subscribe(ConvertSuccessReadFileSuccessConsumer, ConvertSuccessReadFileErrorConsumer)
    }

    /**
     * Sends the new name with filekey; on a response with code 1 the server's name, not the typed
     * one, becomes fileName.
     */
    fun reName(newName: String) {
        ApiManage.getApi().reName(filekey, newName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(ConvertSuccessReNameErrorFallback)
                .doOnNext {
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            fileName = it.data.new_file_name
                            // Renames the local file to the server's name and rebuilds filePath
                            // under App.APP_DOWN_PATH from it.
                            FileUtils.rename(filePath, fileName)
                            filePath = App.APP_DOWN_PATH + fileName
                            // Prefers fileurl for the share link and falls back to downloadurl
                            // when fileurl is empty.
                            if (it.data.fileurl.isNotEmpty()) {
                                downUrl = it.data.fileurl
                            } else {
                                downUrl = it.data.downloadurl
                            }

                            findViewById<TextView>(R.id.activity_convert_success_name).text = if (fileName.length > 16) {
                                fileName.substring(0, 16) + "..."
                            } else fileName

                        } else {
                            // Any code other than 1 shows the server's message, and local state
                            // stays unchanged.
                            MyToastUtils.showToast(it.msg)
                        }
                    } else MyToastUtils.showToast("服务异常!")
                }
                .doOnError { dismissDialog();MyToastUtils.showToast("服务异常!") }
                .subscribe()
    }

    /**
     * Built once and reused; each call sets the layout again and lays the window out as a
     * full-width sheet at the bottom.
     */
    fun showShareDialog() {
        if (shareDialog == null) {
            shareDialog = AlertDialog.Builder(this).create()
        }

        shareDialog?.show()
        shareDialog?.setCanceledOnTouchOutside(true)

        val window = shareDialog?.window!!
        window.setContentView(R.layout.dialog_share)
        window.setGravity(Gravity.BOTTOM)
        //去除底部默认左右padding
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.horizontalMargin = 0f
        window.attributes = layoutParams
        window.setBackgroundDrawableResource(R.color.transparency)
        //解决对话框和软件盘冲突
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val dialog_share_weixin = window.findViewById<TextView>(R.id.dialog_share_weixin)
        val dialog_share_qq = window.findViewById<TextView>(R.id.dialog_share_qq)
        val dialog_share_copy = window.findViewById<TextView>(R.id.dialog_share_copy)
        val dialog_share_file = window.findViewById<LinearLayout>(R.id.dialog_share_file)
        val dialog_share_cancel = window.findViewById<TextView>(R.id.dialog_share_cancel)


        dialog_share_weixin.setOnClickListener {
            // Link sharing to WeChat, QQ and the clipboard is VIP-only; sharing the file itself is
            // not.
            if (App.isVip != "1") {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            } else {
                // Sends a webpage message to a chat session with downUrl as the link, fileName as
                // the title and the app logo as the thumbnail.
                val thumb = ImageUtils.drawable2Bitmap(ContextCompat.getDrawable(this, R.mipmap.logo))
                val msgApi = mApp.msgApi
                if (!msgApi.isWXAppInstalled) {
                    MyToastUtils.showToast("您还没有安装微信!")
                } else {
                    // 初始化一个 WXWebpageObject 对象，填写分享的链接
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = downUrl
                    val msg = WXMediaMessage(webpage)
                    msg.title = fileName
                    msg.description = "你的好友分享了一个文件，快来看看吧！"
                    msg.setThumbImage(thumb)

                    val req = SendMessageToWX.Req()
                    // The current time in milliseconds serves as the request's transaction id.
                    req.transaction = System.currentTimeMillis().toString()
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession //分享到好友会话
                    msgApi.sendReq(req)

                    shareDialog?.dismiss()
                }
            }
        }

        dialog_share_qq.setOnClickListener {
            if (App.isVip != "1") {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            } else {
                qqShare()
                shareDialog?.dismiss()
            }

        }
        dialog_share_file.setOnClickListener {
            val textIntent = Intent(Intent.ACTION_SEND)
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //"com.example.yinleme.zhuanzhuandashi.fileprovider"即是在清单文件中配置的authorities
                FileProvider.getUriForFile(this@ConvertSuccessActivity, "com.example.yinleme.zhuanzhuandashi.fileprovider", File(filePath))
            } else Uri.fromFile(File(filePath))
            textIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // The MIME type comes from the file name's extension through FilesImageManager.
            textIntent.type = FilesImageManager.getInstance().getType(fileName)
            startActivity(Intent.createChooser(textIntent, "分享" + fileName + "到"))

            shareDialog?.dismiss()
        }

        dialog_share_copy.setOnClickListener {
            if (App.isVip != "1") {
                MyToastUtils.showToast("升级VIP即可享链接分享!")
            } else {
                // Copies the current downUrl, so after a rename the new link is copied.
                MyUtils.copy(downUrl)
                shareDialog?.dismiss()
            }
        }
        dialog_share_cancel.setOnClickListener {
            shareDialog?.dismiss()
        }


    }

    /**
     * Without a Tencent instance from the app, only a failure toast is shown.
     */
    private fun qqShare() {
        if (mApp.getTencent() == null) {
            MyToastUtils.showToast("QQ分享失败!")
        } else {
            // Builds a default-type QQ share with fileName as the title, downUrl as the target and
            // an empty image URL; MyTencentShareListener receives the result.
            val params = Bundle()
            params.putInt(
                    QQShare.SHARE_TO_QQ_KEY_TYPE,
                    QQShare.SHARE_TO_QQ_TYPE_DEFAULT
            )
            params.putString(QQShare.SHARE_TO_QQ_TITLE, fileName)
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "你的好友分享了一个文件，快来看看吧！")
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, downUrl)
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "")
            params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "转转大师")
            mApp.getTencent().shareToQQ(this, params, MyTencentShareListener())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The QQ SDK delivers its share result through onActivityResult, so requests with
        // REQUEST_QQ_SHARE are passed to Tencent.onActivityResultData.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, MyTencentShareListener())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Queues a SearchFilesRunnable over App.APP_DOWN_PATH on ThreadManager, so the folder is
        // scanned again after any rename, save or delete made on this screen.
        ThreadManager.getInstance().run(SearchFilesRunnable(App.APP_DOWN_PATH, "app", App.allRule.toString()))
    }
}
