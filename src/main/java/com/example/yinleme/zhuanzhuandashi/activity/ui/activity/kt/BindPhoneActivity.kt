/*
 * Lets the user bind a phone number. The send-code button requests a verification code and starts
 * a 60-second countdown on its own label. The confirm button submits the number and the code. Both
 * requests run on the io scheduler and report back on the main thread, where they close the
 * loading dialog and show a toast; the presenter holds them and drops them in onDestroy. A
 * successful bind returns the number to the caller and finishes. The countdown is a one-second interval whose Disposable is kept in countDown and
 * released when it reaches zero or in onDestroy. On creation the remaining seconds are read from
 * CountDownManager, so a reopened screen keeps counting.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bind_phone.*

class BindPhoneActivity : BaseActivity<BasePresent>() {

    // Seconds left before another code can be requested; both tick lambdas count it down and
    // restore the idle label at zero.
    var time = 0
    // The tick lambda disposes through this field, so it must be assigned before the first tick;
    // the interval's one-second initial delay allows this.
    var countDown: Disposable? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_phone)

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_bind_phone_back.setOnClickListener {
            finish()
        }
        activity_bind_phone_getcode.setOnClickListener {
            // Accepts only 11 digits starting with 1: "13800000000" passes, while "1380000000" (10
            // digits) falls through to the error toast.
            if (activity_bind_phone_phone.text.toString().isNotEmpty() && activity_bind_phone_phone.text.toString().matches(Regex("^(1)\\d{10}$"))) {
                /*
                * 弹出框
                * */
                if (activity_bind_phone_getcode.text == "发送验证码") {
                    // Reached only while the button shows its idle label, so taps during a
                    // countdown send nothing.
                    showDialog()
                    getCode(activity_bind_phone_phone.text.toString())
                    time = 60
                    activity_bind_phone_getcode.text = "${time}秒后获取"
                    // CountDownManager's time is read back at the end of onCreate to resume the
                    // label on a later visit.
                    CountDownManager.getInstance().startCountDown()
                    countDown = Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe {
                                // Starting from 60, the first tick shows 59, and the sixtieth tick
                                // brings time to 0, resets the label and stops the interval.
                                time--
                                if (time > 0) {
                                    activity_bind_phone_getcode.text = "${time}秒后获取"
                                } else {
                                    activity_bind_phone_getcode.text = "发送验证码"
                                    countDown?.dispose()
                                }
                            }
                }
            } else {
                MyToastUtils.showToast("请输入正确的手机号!")
            }
        }
        activity_bind_phone_ok.setOnClickListener {
            if (activity_bind_phone_phone.text.toString().isNotEmpty() && activity_bind_phone_phone.text.toString().matches(Regex("^(1)\\d{10}$"))) {
                // With a valid number but an empty code, the handler returns early, before the
                // dialog is shown or a request is sent.
                if (activity_bind_phone_code.text.toString().isEmpty()) {
                    MyToastUtils.showToast("请输入验证码!")
                    return@setOnClickListener
                }
                showDialog()
                bind(activity_bind_phone_phone.text.toString(), activity_bind_phone_code.text.toString())
            } else {
                MyToastUtils.showToast("请输入正确的手机号!")
            }
        }
        // A nonzero value resumes only the label countdown from that many seconds, without
        // requesting a new code.
        time = CountDownManager.getInstance().time
        if (time != 0) {
            activity_bind_phone_getcode.text = "${time}秒后获取"
            countDown = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        time--
                        if (time > 0) {
                            activity_bind_phone_getcode.text = "${time}秒后获取"
                        } else {
                            activity_bind_phone_getcode.text = "发送验证码"
                            countDown?.dispose()
                        }
                    }
        }
    }


    fun getCode(phone: String?) {
        // The second argument, "bind", is sent with the phone number on the code request.
        mvpPresenter.addSubscribe(ApiManage.getApi().getCode(phone, "bind")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    // A failed request is turned into an empty BaseSocketBean, so doOnNext still
                    // runs and closes the dialog.
                    BaseSocketBean()
                }
                .doOnNext {

                    dismissDialog()

                    if (it != null) {
                        // The server's message is shown whatever the outcome, because the
                        // countdown has already started.
                        MyToastUtils.showToast(it.msg)
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
    }

    fun bind(phone: String?, code: String?) {
        mvpPresenter.addSubscribe(ApiManage.getApi().bindPhone(phone, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    BaseSocketBean()
                }
                .doOnNext {

                    dismissDialog()

                    if (it != null) {
                        // Only code 1 counts as success; any other code shows the server's message
                        // and leaves the screen open.
                        if (it.code == 1) {
                            MyToastUtils.showToast("绑定成功!")
                            val intent = Intent()
                            // The caller receives the bound number under the "phone" extra
                            // together with RESULT_OK.
                            intent.putExtra("phone", phone)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is cleared only when a live interval is disposed here.
        countDown?.let {
            if (!it.isDisposed) {
                it.dispose()
                countDown = null
            }
        }
    }
}
