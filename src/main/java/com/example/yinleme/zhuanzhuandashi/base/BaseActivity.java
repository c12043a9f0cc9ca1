/*
 * Base class for the app's activities. In onCreate it registers with EventBus, records itself in
 * ActivityCollector, asks the subclass for its presenter and makes the status bar transparent, and
 * onDestroy undoes each of these steps. It also holds three shared dialogs: a loading spinner, a
 * bottom-sheet login dialog offering phone-and-SMS-code or WeChat login, and a VIP hint dialog
 * that leads to login or to OpenVipActivity. Login runs as a chain: startLogin or startWxLogin
 * stores the token and user id, then getInFor fetches the profile, fills App's static VIP fields,
 * closes the dialogs and posts refresh events. The fields time and subscribe hold the send-code
 * countdown, which the login dialog and its get-code button share.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.LookTextActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.event.BaseEvent;
import com.example.yinleme.zhuanzhuandashi.event.FilesEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.event.OpenVipEvent;
import com.example.yinleme.zhuanzhuandashi.event.WXLoginEvent;
import com.example.yinleme.zhuanzhuandashi.manager.ActivityCollector;
import com.example.yinleme.zhuanzhuandashi.manager.CountDownManager;
import com.example.yinleme.zhuanzhuandashi.manager.MyAlertDialogManager;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * BaseActivity，所有Activity都继承这个类
 */

public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {

    /**
     * Set once in onCreate from createPresenter. It may be null, which is why onDestroy checks it
     * before calling unSubscribe.
     */
    public P mvpPresenter;
    private static AlertDialog dialog;
    /**
     * Stays null until acquireWakeLock creates a lock. releaseWakeLock sets it back to null, so
     * the next onStart builds and acquires a new one.
     */
    private PowerManager.WakeLock wakeLock = null;
    protected App mApp;
    protected String mDeviceId;
    /**
     * Login success writes the keys "token" and "userid" here, next to the copies kept in App.
     */
    public SPUtils spUtils = SPUtils.getInstance();

    //定义加载中弹窗
    private AlertDialog dlg;
    //定义登录弹窗
    private AlertDialog loginDlg;
    /**
     * Seconds left on the send-code countdown. Each interval tick decrements it and writes it into
     * the get-code button label; at zero the label returns to the send text.
     */
    private int time = 0;
    /**
     * Handle of the countdown interval that started last. The tick disposes it when time reaches
     * zero, and dismissing the login dialog disposes it early.
     */
    Disposable subscribe = null;
    //定义vip提示弹窗
    private AlertDialog vipHintDlg;



    /**
     * Each setup step here has a matching teardown in onDestroy: EventBus registration, the
     * ActivityCollector entry and the presenter's subscriptions.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets baseEvent and wxLogin receive posts on the main thread. Every live
        // BaseActivity is registered, so each of them receives the same event.
        EventBus.getDefault().register(this);
        mApp = App.getApp();
        ActivityCollector.addActivity(this);
        // The subclass builds its presenter here. The result may be null, and onDestroy allows for
        // that.
        mvpPresenter = createPresenter();
        // initWindows runs while onCreate is in progress. If the subclass has not set its content
        // view yet, the content frame has no child, and the null checks there skip the
        // fitsSystemWindows step.
        initWindows();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // acquireWakeLock is marked for API 23 and up, so the lock is only taken there. Subclasses
        // can override isAcquireWakeLock to return false and opt out. onStart runs on every return
        // to the foreground, but acquireWakeLock only creates a lock while the field is null, so
        // acquisitions do not pile up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isAcquireWakeLock())
                acquireWakeLock();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The lock is held only while the activity is visible; the next onStart takes it again.
        releaseWakeLock();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        EventBus.getDefault().unregister(this);
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();
        }
        ActivityCollector.removeActivity(this);
        MyAlertDialogManager.getInstance().remove(this);
    }
    //eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent messageEvent) {

    }

    /**     * 创建presenter
     */
    protected abstract P createPresenter();


    /*******************************************加载框********************************************************************/
    public void showDialog() {
        // The loading dialog is created once per activity and reused. Callers pair showDialog with
        // dismissDialog, and the login chain below does this on every branch.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }
        // Showing a window on a finishing activity can fail with a bad window token, so the method
        // returns before show.
        if (isFinishing()) return;
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        Window window=dlg.getWindow();
        // The content is set after show() so that it replaces the AlertDialog's own layout.
        // Because it is set again on every call, each call inflates a fresh ImageView.
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets views in the custom layout take focus and use the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView imageView=window.findViewById(R.id.loading);
        // skipMemoryCache keeps the animated loading drawable out of Glide's memory cache. The
        // same resource also serves as the placeholder, so the spinner shows before the load
        // finishes.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .placeholder(R.drawable.load22);

        Glide.with(BaseActivity.this).load(R.drawable.load22).apply(options).into(imageView);
        // On dismiss, every image reference is cleared so the animated drawable is not held until
        // the next show.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                imageView.setImageBitmap(null);
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
                imageView.setImageResource(0);
            }
        });
    }


    /**
     * The dialog is reused across calls, but each call re-inflates the layout and rebinds every
     * listener. Any state kept in the views, such as the expanded phone form, starts over each
     * time.
     */
    public void showloginDialog(){
        if (loginDlg == null) {
            loginDlg = new AlertDialog.Builder(this).create();
        }
        loginDlg.show();
        loginDlg.setCanceledOnTouchOutside(true);
        Window window=loginDlg.getWindow();
        window.setContentView(R.layout.dialog_login);
        // These steps turn the dialog into a full-width sheet anchored to the bottom of the
        // screen, with no decor padding and its own slide animation.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width=WindowManager.LayoutParams.MATCH_PARENT;
        wl.horizontalMargin=0;
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView dialog_login_exit=window.findViewById(R.id.dialog_login_exit);
        TextView dialog_login_phonelogin=window.findViewById(R.id.dialog_login_phonelogin);
        LinearLayout dialog_login_weixinlogin=window.findViewById(R.id.dialog_login_weixinlogin);
        EditText dialog_login_phonelogin_phone=window.findViewById(R.id.dialog_login_phonelogin_phone);
        LinearLayout dialog_login_phonelogin_code=window.findViewById(R.id.dialog_login_phonelogin_code);
        TextView dialog_login_phonelogin_ok=window.findViewById(R.id.dialog_login_phonelogin_ok);
        EditText dialog_login_phonelogin_code_text=window.findViewById(R.id.dialog_login_phonelogin_code_text);
        TextView dialog_login_phonelogin_getcode=window.findViewById(R.id.dialog_login_phonelogin_getcode);
        TextView dialog_login_phonelogin_xieyi=window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        TextView dialog_login_phonelogin_zhengce=window.findViewById(R.id.dialog_login_phonelogin_zhengce);
        // Resumes a countdown that is still running after the dialog was closed and reopened. For
        // example, if getTime returns 42, the label shows 41, 40 and so on at one-second ticks.
        // The label is only updated at the first tick, one second after opening.
        time= CountDownManager.getInstance().getTime();
        if(time!=0){
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The label reset at zero uses exactly the text that the get-code
                            // handler checks, so the button can send again only after the
                            // countdown ends.
                            time--;
                            if (time > 0) {
                                dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                            } else {
                                dialog_login_phonelogin_getcode.setText("发送验证码");
                                subscribe.dispose();
                            }
                        }
                    });
        }

        //关闭登录弹窗
        dialog_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginDlg.dismiss();
            }
        });
        //手机号码登录
        dialog_login_phonelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示手机号码和验证码输入
                dialog_login_phonelogin_code.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_phone.setVisibility(View.VISIBLE);
                dialog_login_phonelogin_ok.setVisibility(View.VISIBLE);
                dialog_login_phonelogin.setVisibility(View.GONE);
                dialog_login_weixinlogin.setVisibility(View.GONE);

            }
        });
        //跳转用户协议
        dialog_login_phonelogin_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title","用户协议");
                startActivity(intent);
            }
        });
        //跳转隐私政策
        dialog_login_phonelogin_zhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        });
        //微信登录
        dialog_login_weixinlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If WeChat is not installed, the user gets a toast and no request is sent.
                if (!mApp.getMsgApi().isWXAppInstalled()) {
                    MyToastUtils.showToast("您还未安装微信客户端!");
                } else {
                    // Sends an authorization request through the WeChat SDK and closes the dialog
                    // right away. wxLogin then consumes a WXLoginEvent carrying a code and
                    // finishes the login.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "ufile_wx_login";
                    mApp.getMsgApi().sendReq(req);
                    loginDlg.dismiss();
                }
            }
        });
        //获取验证码
        dialog_login_phonelogin_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The regex accepts only a 1 followed by exactly ten digits. Ten-digit input,
                // input with a space, or input starting with 2 is rejected with a toast.
                if(TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())||
                        !dialog_login_phonelogin_phone.getText().toString().matches(App.REGEX_MOBILE)   ){
                    MyToastUtils.showToast("请输入正确的手机号!");
                    return;
                }
                // While the label reads "N秒后获取", this check fails and the click does nothing. That
                // blocks repeat sends during the countdown.
                if(dialog_login_phonelogin_getcode.getText().toString().equals("发送验证码")){
                    getCode(dialog_login_phonelogin_phone.getText().toString());
                    // The countdown is seeded locally at 60 and also started in CountDownManager.
                    // The manager's copy outlives this dialog, so a reopened dialog can resume
                    // through getTime.
                    time=60;
                    dialog_login_phonelogin_getcode.setText(time+"秒后获取");
                    CountDownManager.getInstance().startCountDown();
                    // This replaces subscribe with a new interval. That can only happen after the
                    // previous one finished, because the label check above passes only after the
                    // tick disposed it.
                    subscribe = Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    time--;
                                    if (time > 0) {
                                        dialog_login_phonelogin_getcode.setText(time + "秒后获取");
                                    } else {
                                        dialog_login_phonelogin_getcode.setText("发送验证码");
                                        subscribe.dispose();
                                    }
                                }
                            });
                }

            }
        });
        //点击登录按钮
        dialog_login_phonelogin_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is validated the same way as for sending a code. The captcha only has
                // to be non-empty, and the server judges whether it is correct.
                if(TextUtils.isEmpty(dialog_login_phonelogin_phone.getText().toString())||
                        !dialog_login_phonelogin_phone.getText().toString().matches(App.REGEX_MOBILE)   ){
                    MyToastUtils.showToast("请输入正确的手机号!");
                    return;
                }
                if(TextUtils.isEmpty(dialog_login_phonelogin_code_text.getText().toString())){
                    MyToastUtils.showToast("请输入验证码!");
                    return;
                }else {
                    //开始登录
                    showDialog();
                    startLogin(dialog_login_phonelogin_phone.getText().toString(),
                            dialog_login_phonelogin_code_text.getText().toString());
                }
            }
        });
        // Dismissing the dialog, by the exit icon, an outside touch or login success, stops the
        // local ticker. CountDownManager keeps its own count, so reopening the dialog resumes from
        // there.
        loginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(subscribe!=null) {
                    if(!subscribe.isDisposed())
                    subscribe.dispose();
                }
            }
        });
    }

    /**
     * Like the login dialog, this one is created once and re-inflated on each call, so the limits
     * and the login state are read fresh every time it opens.
     */
    public void showVipHintDialog(){
        if (vipHintDlg == null) {
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);
        Window window=vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width=WindowManager.LayoutParams.MATCH_PARENT;
        wl.horizontalMargin=0;
        window.setAttributes(wl);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        ImageView dialog_vip_hint_exit=window.findViewById(R.id.dialog_vip_hint_exit);
        TextView dialog_vip_hint_login=window.findViewById(R.id.dialog_vip_hint_login);
        TextView dialog_vip_hint_open=window.findViewById(R.id.dialog_vip_hint_open);
        TextView dialog_vip_hint_zhuanhuancishu=window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
        TextView dialog_vip_hint_wenjiandaxiao=window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
        TextView dialog_vip_hint_wenjiandaxiaovip=window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
        TextView dialog_vip_hint_imagehebingcishu=window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
        TextView dialog_vip_hint_pdfhebingcishu=window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);

        // Free-tier limits come from App's static fields. usercishu fills all three count rows,
        // userlimit fills the free size row and Viplimit the VIP size row, for example "≤5次" or
        // "≤10M".
        dialog_vip_hint_zhuanhuancishu.setText("≤"+App.usercishu+"次");
        dialog_vip_hint_imagehebingcishu.setText("≤"+App.usercishu+"次");
        dialog_vip_hint_pdfhebingcishu.setText("≤"+App.usercishu+"次");
        dialog_vip_hint_wenjiandaxiao.setText("≤"+App.userlimit+"M");
        dialog_vip_hint_wenjiandaxiaovip.setText("≤"+App.Viplimit+"M");

        LinearLayout dialog_vip_hint_login_text=window.findViewById(R.id.dialog_vip_hint_login_text);
        LinearLayout dialog_vip_hint_login_layout=window.findViewById(R.id.dialog_vip_hint_login_layout);
        // An empty token means the user is logged out. The login prompt row is then shown, and the
        // main button is labelled for existing-user login instead of subscribing.
        if(TextUtils.isEmpty(mApp.getToken())){
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
            dialog_vip_hint_open.setText("老用户登录");
        }else{
            dialog_vip_hint_login_text.setVisibility(View.GONE);
            dialog_vip_hint_open.setText("立即开通");
        }
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click handler branches on the button's own text, which was set above from
                // the token. A logged-in user goes to OpenVipActivity, anyone else gets the login
                // dialog.
                if("立即开通".equals(dialog_vip_hint_open.getText().toString())){
                    Intent intent=new Intent(BaseActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                }else {
                    showloginDialog();
                }
                // The hint dialog closes in both branches after the next screen has been
                // requested.
                vipHintDlg.dismiss();
            }
        });
        //未登录时打开登录弹窗
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login row acts only while there is no token. If the user logged in while
                // this dialog was open, a tap does nothing.
                if(TextUtils.isEmpty(mApp.getToken())){
                    showloginDialog();
                    vipHintDlg.dismiss();
                }

            }
        });
        //关闭
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vipHintDlg.dismiss();
            }
        });
        //登录
        dialog_vip_hint_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showloginDialog();
                vipHintDlg.dismiss();
            }
        });
    }

    /**
     * dismiss on a dialog whose window has been detached can throw IllegalArgumentException. Every
     * exception is ignored, so callers may call this whether or not the spinner is showing.
     */
    public void dismissDialog() {
        try {
            if (null != dlg && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 需要取消进行的任务
     */
    public  void cancelData(){
    }



    /**
     * 状态栏的设置：透明状态栏并让内容布局适配系统窗口
     */
    private void initWindows() {
        // The status bar color is the transparency color resource. Both branches below pad the
        // first content child so layouts start below the status bar.
        Window window = getWindow();
        int color = getResources().getColor(R.color.transparency);
        //5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= 21&& !MyUtils.isPhoneScreenException()) {
            //让应用的主体内容占用系统状态栏的空间，并使用浅色状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN draws content under the status bar. LIGHT_STATUS_BAR asks for dark
            // icons so they stay visible on a light background behind the transparent bar.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            window.getDecorView().setSystemUiVisibility(option);

            // setStatusBarColor only takes effect when the window draws the system bar
            // backgrounds, so this flag has to be set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);

            //设置该属性，则表示 你的程序 上下文布局不占用系统状态栏
            ViewGroup contentFrameLayout = findViewById(Window.ID_ANDROID_CONTENT);
            // The first child of the content frame is the subclass's root view. It is null if no
            // content view has been set yet.
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null){
                parentView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            //对4.4进行兼容
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentFrameLayout = findViewById(Window.ID_ANDROID_CONTENT);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null){
                parentView.setFitsSystemWindows(true);
            }

            // On this path the status bar is translucent, not colored. A plain view as tall as the
            // status bar is appended to the content frame to act as its background.
            View fakeStatusBarView = new View(this);
            //获取状态栏高度
            int statusBarHeight = MyUtils.getStatusBarHeight();
            //添加与状态栏等高的自定义状态栏
            fakeStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            fakeStatusBarView.setBackgroundColor(color);
            contentFrameLayout.addView(fakeStatusBarView);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. It is acquired with
            // no timeout, so it stays held until releaseWakeLock runs.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }
    private void releaseWakeLock() {
        if (wakeLock != null) {
            // Releasing and clearing the field keeps acquire and release paired, one each, across
            // onStart and onStop.
            wakeLock.release();
            wakeLock = null;
        }
    }
    protected boolean isAcquireWakeLock() {
        // Hook for subclasses. The default keeps a wake lock while every activity is visible.
        return true;
    }

    /**
     * 关闭应用
     */
    public static void closeApp() {
        // Finishes every activity that ActivityCollector tracks, then ends the app's own process.
        // Being static, it can be called without an activity instance.
        ActivityCollector.finishAll();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }



    /**
     * 隐藏底部虚拟按键
     */
    public void hideBottomUIMenu() {
            //隐藏虚拟按键，并且全屏
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                // On API 19 and up, the navigation and status bars are hidden. IMMERSIVE_STICKY
                // lets the user swipe them in briefly, and they hide again by themselves.
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }

    }

    /**
     * radii takes eight values, an x and y pair for each corner in the order top-left, top-right,
     * bottom-right, bottom-left. For example, {10,10,10,10,0,0,0,0} rounds only the top corners.
     * colorstr must be a form that Color.parseColor accepts, such as "#RRGGBB", or it throws
     * IllegalArgumentException.
     */
    public GradientDrawable getGradientDrawable(float[] radii, String colorstr){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(radii);
        gradientDrawable.setColor(Color.parseColor(colorstr));
        return gradientDrawable;
    }

    /**
     * dp转px
     *
     * @param dpValue
     * @return
     */
    public int dpTopx( int dpValue) {
        // Scales by the display density and rounds to an int. At density 3.0, dpTopx(10) returns
        // 30. pxTosp and spTopx work the same way using the font scale.
        return ConvertUtils.dp2px(dpValue);
    }
    /**
     * px转sp
     */
    public int pxTosp(int pxValue) {
        return ConvertUtils.px2sp(pxValue);
    }
    /**
     * sp转px
     */
    public int spTopx(int spValue) {
        return ConvertUtils.sp2px(spValue);
    }
    /**
     * 软键盘隐藏
     */
    public void hidden() {
        // peekDecorView does not create the decor, and a null window token means the view is not
        // attached. In either case nothing is hidden. If no view has focus, getCurrentFocus
        // returns null, the catch swallows the resulting exception, and the call does nothing.
        View view = this.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            try {
                InputMethodManager inputmanger = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(this.getCurrentFocus().
                                getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }

    }





    /**
     * Asks the server to send an SMS code for the "register" purpose. The request runs on the IO
     * scheduler and its result is handled on the main thread. onErrorReturn turns a failed request
     * into an empty BaseSocketBean, so failures reach doOnNext, which toasts that bean's message.
     */
    private void getCode(String mobile) {
        ApiManage.getApi()
                .getCode( mobile,"register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    return new BaseSocketBean();
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                        dismissDialog();
                        if(baseSocketBean!=null) {
                            MyToastUtils.showToast(baseSocketBean.getMsg());
                        }else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }
    /**
     * Phone login. A code of 1 with user info present counts as success: the token and user id are
     * copied into App and SPUtils, FilesEvent is posted, and getInFor continues the chain. The
     * spinner stays up on success. Every other branch dismisses it and shows a toast.
     */
    private void startLogin(String mobile,String captcha) {
        ApiManage.getApi()
                .getLoginInfor( mobile,captcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    // A failed request becomes an empty LoginBean and is handled by the
                    // non-success branches in doOnNext.
                    return new LoginBean();
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if(loginBean!=null) {
                            if(loginBean.getCode()==1) {
                                if (loginBean.getData() != null &&loginBean.getData().getUserInfo() != null ){
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                    //更新登录的界面
                                    EventBus.getDefault().post(new FilesEvent());
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                }else{
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            }else {
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        }else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }




    /**
     * WeChat login. The code from wxLogin is exchanged together with the type "wechat", and the
     * result is handled exactly as in startLogin, including the hand-off to getInFor.
     */
    private void startWxLogin(String code) {
        ApiManage.getApi()
                .getWxLoginInfor( code,"wechat")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    return new LoginBean();
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if(loginBean!=null) {
                            if(loginBean.getCode()==1) {
                                if (loginBean.getData() != null &&loginBean.getData().getUserInfo() != null ){
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                    //更新登录的界面
                                    EventBus.getDefault().post(new FilesEvent());
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                }else{
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            }else {
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        }else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }



    /**
     * Last step of both login paths. It fetches the profile with the new token, dismisses the
     * spinner, and on a code of 1 copies the profile into App's static fields, which other screens
     * read.
     */
    private void getInFor(String token) {
        ApiManage.getApi()
                .getMy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    return new MyBean();
                })
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) throws Exception {
                        dismissDialog();
                        if(myBean!=null) {
                            if(myBean.getCode()==1) {
                                //给app全局变量给值
                                App.isVip=myBean.getData().getIsvip();//是否是vip
                                App.vip_type=myBean.getData().getVip_type();//会员类型
                                App.vip_times=myBean.getData().getVip_times();
                                App.free_times=myBean.getData().getFree_times();
                                App.name=myBean.getData().getNickname();
                                App.head=myBean.getData().getAvatar();
                                App.mobile=myBean.getData().getMobile();
                                // Only VIP users get a vipTimeText. For vip_type "1" with expiry
                                // data, the text shows the expiry date; for any other VIP type, or
                                // when expiry data is missing, it shows vip_times, the remaining
                                // count.
                                if("1".equals(App.isVip)){
                                    if((myBean.getData().getVip()!=null)&&"1".equals(App.vip_type)){
                                        String vipTime=myBean.getData().getVip().getExptime();
                                        //格式化时间
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        // exptime is in seconds. It is parsed as a long,
                                        // multiplied by 1000 into milliseconds and formatted as
                                        // yyyy-MM-dd, while App.vipTime keeps the raw seconds
                                        // string.
                                        String vipstr = TimeUtils.millis2String(Long.valueOf(myBean.getData().getVip().getExptime())* 1000L, simpleDateFormat);
                                        String vipTimeText="会员：<font color=\"#FB4F4B\">"+vipstr+"到期</font>";
                                        App.vipTime=vipTime;
                                        App.vipTimeText=vipTimeText;
                                    }else{
                                        App.vipTimeText="会员：<font color=\"#FB4F4B\">剩余"+App.vip_times+"次</font>";
                                    }
                                }
                                //如果登录弹窗存在就隐藏
                                if(loginDlg!=null){
                                    // Dismissing the login dialog also stops its countdown ticker
                                    // through the dismiss listener.
                                    loginDlg.dismiss();
                                }
                                //发出eventbus 更新数据 整个界面
                                EventBus.getDefault().post(new MyEvent("login"));
                                EventBus.getDefault().post(new OpenVipEvent("login"));
                                MyToastUtils.showToast("登录成功!");
                            }else {
                                MyToastUtils.showToast(myBean.getMsg());
                            }
                        }else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    //eventbus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxLogin(WXLoginEvent messageEvent) {
        // Every live BaseActivity is registered, so each one receives the same WXLoginEvent. The
        // first to handle it stores the code in App.wxCode, and the rest see a match and skip it,
        // so only one login starts per code. App.wxCode must not be null here because equals is
        // called on it.
        if(!App.wxCode.equals(messageEvent.getCode())){
            App.wxCode =  messageEvent.getCode();
            showDialog();
            startWxLogin(messageEvent.getCode());
        }
    }

}
