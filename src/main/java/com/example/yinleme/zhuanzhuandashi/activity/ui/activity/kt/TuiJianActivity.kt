/*
 * Screen with a back button and a share button that sends a bundled image to a WeChat chat.
 * Sharing first checks that WeChat is installed through the app's shared API object. It then
 * decodes the image and wraps it in a WXImageObject. bmpToByteArray turns a 150×150 copy into PNG
 * bytes used as the thumbnail. buildTransaction labels the request before it is sent.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage

import java.io.ByteArrayOutputStream

import kotlinx.android.synthetic.main.activity_tui_jian.*

class TuiJianActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tui_jian)
        val layoutParams = layout_status_height.layoutParams
        // The spacer's height is set to the status-bar height during onCreate, before the first
        // layout pass, so the content starts below the status bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)

        tuijian_back.setOnClickListener {
            this@TuiJianActivity.finish()
        }
        tuijian_fenxiang.setOnClickListener {
            //分享
            val api = mApp.msgApi
            //检查是否安装微信
            if (!api.isWXAppInstalled) {
                MyToastUtils.showToast("您还没有安装微信!")
            } else {
                //初始化一个目标对象
                val bmp = BitmapFactory.decodeResource(resources, R.drawable.apk_code)
                val imgObj = WXImageObject(bmp)
                //设置缩略图
                val msg = WXMediaMessage()
                msg.mediaObject = imgObj
                // The thumbnail is forced to 150×150 whatever the source's aspect ratio; passing
                // true applies filtering while scaling.
                val thumbBmp = Bitmap.createScaledBitmap(
                    bmp,
                    150,
                    150,
                    true
                )
                bmp.recycle()
                msg.thumbData = bmpToByteArray(thumbBmp)

                // 构造一个Req
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("img")
                req.message = msg
                // WXSceneSession targets a chat conversation.
                req.scene = SendMessageToWX.Req.WXSceneSession
                // 调用api接口，发送数据到微信
                api.sendReq(req)
            }
        }
    }

    // PNG is lossless, so the quality value 100 has no effect on the output.
    fun bmpToByteArray(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    fun buildTransaction(type: String): String {
        // The label is the type followed by the current time in milliseconds. At time 1234 ms,
        // "img" gives "img1234". Two calls within the same millisecond produce the same string.
        return type + System.currentTimeMillis()
    }
}
