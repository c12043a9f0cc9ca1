/*
 * Starts the app from the launcher, or opens a file handed over by another app through a view or
 * share intent. For a file, it resolves the URI to a path after a one-second delay. PDFs are first
 * test-opened with iText, and an unprotected file goes straight to the preview screen, as does one
 * that fails to open for another reason (the preview's viewer reports it). If the PDF asks for a
 * password, showPwdDialog collects one and retries the same test before opening the preview. A
 * plain launch waits 1.5 seconds and then opens MainActivity; each exit path finishes this
 * activity, and the delays still pending when it is destroyed are dropped.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.bean.MyBean
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.itextpdf.text.pdf.PdfReader

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

class StartPageActivity : AppCompatActivity() {


    var spUtils = SPUtils.getInstance()
    // Holds the delayed steps posted in onCreate, so onDestroy can drop those still pending
    val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView below, because Android
        // rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_start_page)


        // For a view intent the file arrives as the data URI, so its string form is parsed back
        // into a Uri.
        if (Intent.ACTION_VIEW == intent.action) {
            var fileUri = intent.dataString

            // From Android N on, the path comes from MyUtils.getFilePathFromURI; older versions
            // use getRealPathFromURI. The rest of the flow is the same in both branches.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                var filePathFromURI = MyUtils.getFilePathFromURI(this@StartPageActivity, Uri.parse(fileUri))
                // The Handler is created on the main thread, so after the 1000 ms delay the type
                // check, the dialog and the navigation all run on the UI thread.
                handler.postDelayed(Runnable {
                    var fileType = MyUtils.getFileType(filePathFromURI)
                    // The type is upper-cased before a substring test, so "pdf", "Pdf" and "PDF"
                    // all take the PDF route.
                    if (fileType.toUpperCase().contains("PDF")){//检测是否需要密码
                            try {
                                // This first trial passes an empty, non-null password, so
                                // InsertImageDOM builds the reader with an empty byte array. Only
                                // if that open succeeds is the preview started.
                                InsertImageDOM(filePathFromURI,"")
                                gotoYulan(filePathFromURI,"")
                            }catch (e:Exception){
                                var message = e.message
                                // toString() turns a null message into the text "null", which
                                // contains no "password", so the dialog only opens when iText's
                                // message mentions a password; any other error opens the preview.
                                if (message.toString().contains("password")){
                                    showPwdDialog(filePathFromURI)
                                } else {
                                    gotoYulan(filePathFromURI,"")
                                }
                                }
                            }else{
                            gotoYulan(filePathFromURI,"")
                    }
                }, 1000)

            } else {
                var filePathFromURI = MyUtils.getRealPathFromURI(this@StartPageActivity, Uri.parse(fileUri))


                handler.postDelayed(Runnable {
                    var fileType = MyUtils.getFileType(filePathFromURI)
                    if (fileType.toUpperCase().contains("PDF")){//检测是否需要密码
                        try {
                            InsertImageDOM(filePathFromURI,"")
                            gotoYulan(filePathFromURI,"")
                        }catch (e:Exception){
                            var message = e.message
                            if (message.toString().contains("password")){
                                showPwdDialog(filePathFromURI)
                            } else {
                                gotoYulan(filePathFromURI,"")
                            }
                        }
                    }else{
                        gotoYulan(filePathFromURI,"")
                    }

                }, 1000)
            }

        }else if (Intent.ACTION_SEND == intent.action){

            // A share intent carries the file as the EXTRA_STREAM parcelable rather than as the
            // intent data, so no parsing is needed.
            var fileUri=intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                var filePathFromURI = MyUtils.getFilePathFromURI(this@StartPageActivity, fileUri)

                handler.postDelayed(Runnable {
                    var fileType = MyUtils.getFileType(filePathFromURI)
                    if (fileType.toUpperCase().contains("PDF")){//检测是否需要密码
                        try {
                            InsertImageDOM(filePathFromURI,"")
                            gotoYulan(filePathFromURI,"")
                        }catch (e:Exception){
                            var message = e.message
                            if (message.toString().contains("password")){
                                showPwdDialog(filePathFromURI)
                            } else {
                                gotoYulan(filePathFromURI,"")
                            }
                        }
                    }else{
                        gotoYulan(filePathFromURI,"")
                    }
                }, 1000)

                } else {
                var filePathFromURI = MyUtils.getRealPathFromURI(this@StartPageActivity, fileUri)
                handler.postDelayed(Runnable {
                    var fileType = MyUtils.getFileType(filePathFromURI)
                    if (fileType.toUpperCase().contains("PDF")){//检测是否需要密码
                        try {
                            InsertImageDOM(filePathFromURI,"")
                            gotoYulan(filePathFromURI,"")
                        }catch (e:Exception){
                            var message = e.message
                            if (message.toString().contains("password")){
                                showPwdDialog(filePathFromURI)
                            } else {
                                gotoYulan(filePathFromURI,"")
                            }
                        }
                    }else{
                        gotoYulan(filePathFromURI,"")
                    }
                }, 1000)

            }


        }else{
            // When there is no file to handle, the splash shows for 1.5 seconds before opening the
            // main screen with an empty path and password.
            handler.postDelayed(Runnable {
                gotoMain(false,"","")
            },1500)

        }

    }

    /**
     * Fetches the user's profile with the app token on the IO scheduler and handles the reply on
     * the main thread. Only a reply with code 1 and non-null data leaves this screen open; every
     * other outcome opens the main screen and shows a toast.
     */
    fun getInfor(){
        ApiManage.getApi().getMy(App.getApp().token).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                onErrorReturn { MyBean() }.
                doOnNext {
                    if (it!=null){
                        if (it.code==1){
                            if (it.data==null){
                                gotoMain(false,"","")
                                MyToastUtils.showToast("获取我的信息失败!")
                            }
                        }else{
                            gotoMain(false,"","")
                            MyToastUtils.showToast(it.msg)
                        }
                    }else{
                        gotoMain(false,"","")
                        MyToastUtils.showToast("获取我的信息失败!")
                    }
                }.
                doOnError {
                    gotoMain(false,"","")
                    MyToastUtils.showToast("服务异常!!")
                }.
                subscribe()
    }

    /**
     * Opens MainActivity with the three extras it reads, then finishes so Back does not return to
     * the splash.
     */
    fun gotoMain(isFenXiang:Boolean,path:String,password:String){
        var intent = Intent(this@StartPageActivity, MainActivity::class.java)
        intent.putExtra("isFenXiang",isFenXiang)
        intent.putExtra("path",path)
        intent.putExtra("password",password)
        startActivity(intent)
        finish()
    }


    /**
     * Opens TbsWebviewActivity with the file path, the password that opened it and a fixed title,
     * then finishes this activity.
     */
    fun gotoYulan(path:String,password:String){
        var intent = Intent(this@StartPageActivity, TbsWebviewActivity::class.java)
        intent.putExtra("path",path)
        intent.putExtra("password",password)
        intent.putExtra("title","预览")
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        // Marks statistics collection as authorized before starting the StatService session, on
        // every start of this activity.
        StatService.setAuthorizedState(this, true)
        StatService.start(this)

    }
    // Opening the file throws when the PDF needs a password that was not given
    @Throws(IOException::class)
    private fun InsertImageDOM(FILE: String, password: String?) {
        // The reader is built only as a test: if the constructor returns, the file opened with
        // this password, and the reader is closed at once.
        var reader: PdfReader?=null
        PdfReader.unethicalreading
        // A null password opens the file without one. Every call in this class passes a non-null
        // string, so the byte-array branch is the one taken.
        reader = if (password!=null) PdfReader(FILE, password.toByteArray())else PdfReader(FILE,null)
        reader.close()


    }
    /**
     * Created on the first call and reused afterwards, so a second wrong-password round shows the
     * same dialog instance again.
     */
    var dlg:AlertDialog?=null
    fun showPwdDialog(path: String){
        if (dlg==null){
            dlg = AlertDialog.Builder(this).create()
        }

        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown, which would overwrite an earlier setContentView.
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true)
        dlg?.setCancelable(true)
        // Back or a tap outside gives up on the file as the cancel button does
        dlg?.setOnCancelListener { finish() }
        var window = dlg?.window!!
        window.setContentView(R.layout.dialog_pwd_edit)
        window.setBackgroundDrawableResource(R.color.transparency)
        // Clearing these flags lets the EditText take focus and bring up the soft keyboard inside
        // the custom layout.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        var dialog_pwd_edit_edit = window.findViewById<EditText>(R.id.dialog_pwd_edit_edit)
        var dialog_pwd_edit_image = window.findViewById<ImageView>(R.id.dialog_pwd_edit_image)
        var dialog_pwd_edit_ok = window.findViewById<TextView>(R.id.dialog_pwd_edit_ok)
        var dialog_pwd_edit_hint = window.findViewById<TextView>(R.id.dialog_pwd_edit_hint)
        var dialog_pwd_edit_cancel = window.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)

        // Toggles password visibility. With isSelectEye false, a tap shows plain text with the
        // open-eye icon and sets the flag to true; the next tap masks the text again with the
        // closed-eye icon.
        dialog_pwd_edit_image.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                if (!isSelectEye){
                    creatViewImage(R.drawable.open_eye,HideReturnsTransformationMethod.getInstance(),dialog_pwd_edit_edit)
                }else{
                    creatViewImage(R.drawable.close_eye,PasswordTransformationMethod.getInstance(),dialog_pwd_edit_edit)

                }

                dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.length())//将光标移至文字末尾
                // bitmapDrawable was just rebuilt by creatViewImage, so the icon always matches
                // the transformation applied in the same tap.
                dialog_pwd_edit_image.setImageDrawable(bitmapDrawable)
                isSelectEye=!isSelectEye

            }

        })
        // Cancelling gives up on the file: the activity finishes as well as the dialog, so no
        // preview or main screen is opened.
        dialog_pwd_edit_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                finish()
                dlg?.dismiss()
            }

        })
        // On dismissal, the bitmap decoded for the eye icon is recycled and detached from the
        // ImageView, so the view no longer draws a recycled bitmap.
        dlg?.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(it: DialogInterface?) {
                if (bitmap!=null && !bitmap?.isRecycled!!){
                    bitmapDrawable?.setCallback(null);
                    bitmap!!.recycle()
                    bitmap=null
                    dialog_pwd_edit_image.setImageDrawable(null)
                }
            }

        })
        // Empty input only shows a toast. Otherwise it retries the same test open with the typed
        // password; on success it opens the preview and dismisses the dialog. A password error
        // reveals the hint line and keeps the dialog open for another try; any other error opens
        // the preview as a success does.
        dialog_pwd_edit_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(it: View?) {
                if (dialog_pwd_edit_edit.getText().toString().length==0){
                    MyToastUtils.showToast("请输入密码!")
                }else{
                    try {
                        InsertImageDOM(path, dialog_pwd_edit_edit.getText().toString())
                        gotoYulan(path,dialog_pwd_edit_edit.getText().toString())
                        dlg?.dismiss()
                    }catch (e:Exception){
                        var message = e.message
                        if (message.toString().contains("password")){
                            dialog_pwd_edit_hint.visibility=View.VISIBLE
                        } else {
                            gotoYulan(path,dialog_pwd_edit_edit.getText().toString())
                            dlg?.dismiss()
                        }
                    }

                }
            
            }
            
        })
    }
    /**
     * Shared by the eye click listener, the dismiss listener and creatViewImage; these hold the
     * icon state between taps.
     */
    var isSelectEye=false
    var bitmap:Bitmap?=null
    var bitmapDrawable:BitmapDrawable?=null
    /**
     * Decodes a new bitmap for the chosen eye icon on every tap and switches how the EditText
     * displays its characters.
     */
    private fun creatViewImage(imageId:Int,method:TransformationMethod,eyeView:EditText){
        bitmap = BitmapFactory.decodeResource(resources, imageId)
        bitmapDrawable = BitmapDrawable(resources, bitmap)
        eyeView.transformationMethod=method
    }
}
