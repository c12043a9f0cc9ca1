/*
 * Shows the customer service screen with three contact routes: a phone call, a chat opened through
 * a URI, and a dialog with an image. onCreate wires the back, phone, chat and dialog buttons.
 * showWeiXinDialog builds its dialog once and reuses it, replacing the window content and
 * listeners on every show. A long press on the dialog image saves the bundled drawable as a JPEG
 * and asks the media scanner to index it.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import java.io.File

class CustomerServiceActivity : BaseActivity<BasePresent>() {
    override fun createPresenter() = BasePresent()
    /**
     * Created lazily on the first showWeiXinDialog call and kept afterwards, so later calls reuse
     * the same dialog.
     */
    var weiXinDialog : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        //设置头部View大小
        val headerViewLayoutParam = findViewById<View>(R.id.layout_status_height).layoutParams
        // The header spacer takes the status bar height measured at runtime, so the rest of the
        // layout starts below it.
        headerViewLayoutParam.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.activity_customer_service_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.activity_customer_service_phone).setOnClickListener(CustomerServicePhoneClickListener)
        findViewById<TextView>(R.id.activity_customer_service_online).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                gotoQQ()
            }
        })

        findViewById<TextView>(R.id.activity_customer_service_weixin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showWeiXinDialog()
            }
        })
    }

    /**
     * 跳转QQ
     */
    fun gotoQQ() {
        // ACTION_VIEW on this custom scheme throws when no installed app handles it; the catch
        // turns that into a toast instead of a crash.
        try {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=100000000"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            MyToastUtils.showToast("您还没有安装QQ!")
        }
    }

    /**
     * 跳转微信
     */
    @Suppress("unused")
    fun gotoWeixin() {
        //跳转微信
        val intent: Intent = Intent()
        // An explicit component with MAIN and LAUNCHER opens that app's main screen; NEW_TASK
        // starts it in its own task.
        val cmp: ComponentName = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
        intent.action = Intent.ACTION_MAIN
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = cmp
        startActivity(intent)
    }

    /**
     * 显示WeiXinDialog
     */
    @SuppressLint("ResourceType")
    fun showWeiXinDialog(){
        if(weiXinDialog == null){
            weiXinDialog = AlertDialog.Builder(this).create()
        }
        // Content is set after show() because an AlertDialog installs its own layout on first
        // show, which would replace anything set earlier.
        weiXinDialog?.show()
        weiXinDialog?.setCanceledOnTouchOutside(true)
        weiXinDialog?.setCancelable(true)
        val window = weiXinDialog?.window ?: throw NullPointerException()
        window.setContentView(R.layout.dialog_weixin)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the dialog window take focus and work with the input method.
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        val weixinCancel = window.findViewById<ImageView>(R.id.dialog_weixin_cancel)
        val weixinImage = window.findViewById<ImageView>(R.id.dialog_weixin_image)
        // setContentView creates new views on each show, so the listeners are attached again every
        // time.
        weixinCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                weiXinDialog?.dismiss()
            }
        })
        weixinImage.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                // A fixed file name means every save goes to the same path.
                val newFilePath = MyUtils.getSaveImagePath() + "zzdscode" + ".jpg"
                // The bitmap is decoded fresh on each long press, so the recycling requested by
                // save's last argument affects only this copy; the stream is closed once decoded.
                val bitmap: Bitmap? = resources.openRawResource(R.drawable.erweima).use { BitmapDrawable(resources, it) }.bitmap
                // A failed save writes no file, so nothing is scanned and no success is shown
                if (!ImageUtils.save(bitmap, newFilePath, Bitmap.CompressFormat.JPEG, true)) {
                    MyToastUtils.showToast("保存失败!")
                    return true
                }
                val newFile = File(newFilePath)
                // The scan broadcast asks the media store to index the new file so gallery apps
                // can list it.
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(newFile)
                    )
                )
                MyToastUtils.showToast("保存成功!")
                weiXinDialog?.dismiss()
                // Returning true consumes the long press so no click follows.
                return true
            }

        })
    }
}
