/*
 * Shows the signed-in user's profile from Intent extras: name, membership text, avatar and phone.
 * Tapping the phone row opens BindPhoneActivity only while the bind prompt is shown, and a
 * successful result for request 10002 writes the returned phone into that row. Logout clears the
 * stored session and the static App profile, posts an EventBus exit event and closes the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.event.MyEvent
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class PersonalInforActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
   /**
    * These defaults hold only until onCreate, which overwrites every field from the launching
    * Intent.
    */
   var vipTime=""
    var name=""
    var isVip="0"
    var vipTimeText="您尚不是会员"
    var head=""
    var phone=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        // Sizes the spacer view to the status bar height so the content starts below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height =
            MyUtils.getStatusBarHeight(this)

        name=intent.getStringExtra("name")

        isVip=intent.getStringExtra("isVip")

        vipTimeText=intent.getStringExtra("vipTimeText")

        vipTime=intent.getStringExtra("vipTime")

        head=intent.getStringExtra("head")

        phone=intent.getStringExtra("phone")

        findViewById<TextView>(R.id.activity_personal_infor_id).setText(name)
        // vipTimeText is parsed as HTML, so any markup in it is rendered rather than shown
        // literally.
        findViewById<TextView>(R.id.activity_personal_infor_vip).setText(Html.fromHtml(vipTimeText))
        // A value of "1" marks a member, so the button offers renewal instead of opening a
        // membership.
        if (isVip.equals("1")) {
            findViewById<TextView>(R.id.activity_personal_infor_openvip).setText("续费会员")
        } else {
            findViewById<TextView>(R.id.activity_personal_infor_openvip).setText("开通会员")
        }
        ImageLoadUtils.loadCircleCropImage(
            head,
            findViewById(R.id.activity_personal_infor_head),
            R.drawable.head_icon
        )

        findViewById<ImageView>(R.id.activity_personal_infor_back).setOnClickListener { finish() }

        // An empty phone shows a coloured bind prompt, and the click handler below checks that
        // prompt's plain text.
        if(phone.length>0){
            findViewById<TextView>(R.id.activity_personal_infor_phone_text).setText(phone)
        }else{
            findViewById<TextView>(R.id.activity_personal_infor_phone_text).setText(
                Html.fromHtml("<font color=\"#FF5563\">绑定手机</font>")
            )
        }

        findViewById<TextView>(R.id.activity_personal_infor_weixin_text).setText(
            Html.fromHtml("<font color=\"#FF5563\">绑定微信</font>")
        )
        findViewById<LinearLayout>(R.id.activity_personal_infor_phone).setOnClickListener {
            // Html.fromHtml drops the font tag, so this matches only while no phone is bound.
            if(findViewById<TextView>(R.id.activity_personal_infor_phone_text).text.toString().equals("绑定手机")){
                val intent= Intent(this,BindPhoneActivity::class.java)
                startActivityForResult(intent,10002)
            }
        }
        findViewById<TextView>(R.id.activity_personal_infor_openvip).setOnClickListener {
                val intent = Intent(this, OpenVipActivity::class.java)
                startActivity(intent)
        }
        findViewById<TextView>(R.id.activity_personal_infor_exit).setOnClickListener {
            mApp.setToken("")
            mApp.setUserId("0")
            spUtils.put("token", "")
            spUtils.put("userid", "")
            // Static App fields return to the non-member defaults this class starts with, and the
            // bitmap list is replaced by a new empty one.
            App.isVip="0"
            App.vip_type="0"
            App.vip_times="0"
            App.free_times="0"
            App.name=""
            App.head=""
            App.vipTime=""
            App.vipTimeText="您尚不是会员"
            App.mobile=""
            App.bitmaps= ArrayList()
            // Other EventBus subscribers learn of the logout through the "exit" event, which is
            // posted before this screen finishes.
            EventBus.getDefault().post(MyEvent("exit"))
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null data Intent would clear the row rather than keep the prompt.
        if(requestCode==10002 && resultCode== Activity.RESULT_OK){
            findViewById<TextView>(R.id.activity_personal_infor_phone_text).setText(data?.getStringExtra("phone"))
        }
    }
}
