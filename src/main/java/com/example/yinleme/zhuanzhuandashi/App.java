package com.example.yinleme.zhuanzhuandashi;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean;
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager;
import com.example.yinleme.zhuanzhuandashi.request.MyInterceptor;
import com.example.yinleme.zhuanzhuandashi.utils.CrashHandler;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Describe : 主App
 */
public class App extends Application {

    /**
     * Set in onCreate, so it stays null until the Application has been created; getApp() before
     * that returns null.
     */
    private static App app;

    /**
     * Built once in onCreate and shared through getOkhttp(), so all callers go through
     * MyInterceptor and use the same 20 second timeouts.
     */
    OkHttpClient client;

    /**
     * 返回App实例
     */
    public static App getApp() {
        return app;
    }

    public OkHttpClient getOkhttp() {
        return client;
    }

    /**
     * 动态权限申请结果码
     */
    public static int MY_PERMISSION_REQUEST_CODE = 10023;

    /**
     * 声明Token字符串
     */
    private String Token = "";

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * 文件命名规则
     */
    private String fileNameRule = "";
    /**
     * The default suffix is the upper-case ".PDF"; callers that build file names read it through
     * getFileNameEndRule().
     */
    private String fileNameEndRule = ".PDF";

    public String getFileNameRule() {
        return fileNameRule;
    }

    public void setFileNameRule(String fileNameRule) {
        this.fileNameRule = fileNameRule;
    }

    public String getFileNameEndRule() {
        return fileNameEndRule;
    }

    public void setFileNameEndRule(String fileNameEndRule) {
        this.fileNameEndRule = fileNameEndRule;
    }

    /**
     * Starts as the string "0" rather than null, so callers can concatenate it before any login
     * without a null check.
     */
    private String userId = "0";

    public String getLoginUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 下载文件夹位置
     */
    public static final String APP_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/zhuanzhuandashi/down/";

    /**
     * Like the other folder constants, this is resolved once when the class loads, from the
     * external storage path at that moment.
     */
    public static final String APK_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/zhuanzhuandashi/apk/";

    /**
     * 微信文件夹位置
     */
    public static final String WEIXIN_DATA_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/android/data/com.tencent.mm/micromsg/download/";
    /**
     * This legacy path and WEIXIN_DATA_DOWN_PATH under android/data are both kept because either
     * location may hold the received files.
     */
    public static final String WEIXIN_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/tencent/micromsg/download/";

    /**
     * QQ文件夹位置
     */
    public static final String QQ_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/tencent/qqfile_recv/";

    /**
     * This is the android/data counterpart of QQ_DOWN_PATH; both are kept because received files
     * may sit in either place.
     */
    public static final String QQ_DATA_DOWN_PATH =
            SDCardUtils.getSDCardPathByEnvironment()
                    + "/android/data/com.tencent.mobileqq/tencent/qqfile_recv/";

    /**
     * sp操作
     */
    private SPUtils spUtils;
    /**
     * 微信分享
     */
    private IWXAPI msgApi;
    /**
     * QQ分享
     */
    private Tencent mTencent;
    /**
     * 用户信息
     */
    public static String isVip = "0";
    /**
     * The user state is held as strings, with "0" meaning not set, and is shared through mutable
     * static fields.
     */
    public static String vip_type = "0";
    public static String vip_times = "0";
    public static String free_times = "0";
    public static String name = "";
    public static String vipTime = "";
    public static String vipTimeText = "您尚不是会员";
    public static String head = "";
    public static String mobile = "";
    public static String wxCode = "";

    /**
     * These are plain mutable statics with defaults; any code may overwrite them at runtime.
     */
    public static int Viplimit = 100;
    public static int youkelimit = 5;
    public static int userlimit = 5;
    public static int youkecishu = 1;
    public static int usercishu = 1;

    /**
     * Starts as null until onCreate gives it an empty list; access before then throws
     * NullPointerException.
     */
    public static List<BitMapImageBean> bitmaps;

    /**
     * 手机号正则表达式
     */
    public static final String REGEX_MOBILE = "^(1)\\d{10}$";
    /**
     * 文档类型
     */
    public static StringBuffer allRule;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that any code run later in onCreate can already reach the instance
        // through getApp().
        app = this;

        // Registered before the SDK setup so that a crash during setup is still handled.
        CrashHandler.getInstance().init(getApplicationContext());

        bitmaps = new ArrayList<>();
        spUtils = SPUtils.getInstance();
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将应用的appId注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        //Qq分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), "com.example.yinleme.zhuanzhuandashi.fileprovider");

        //允许非WiFi网络下载 TBS 内核
        QbSdk.setDownloadWithoutWifi(true);

        // The same 20 second limit is applied to connecting, writing and reading.
        client = new OkHttpClient.Builder()
                .addInterceptor(new MyInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();


        FileDownloader.setup(this);

        SmartRefreshLayout.setDefaultRefreshInitializer(new DefaultRefreshInitializer() {
            @Override
            public void initialize(@NonNull Context context, @NonNull RefreshLayout refreshLayout) {
                // Every SmartRefreshLayout created after this call gets the tag "close egg" on its
                // layout view.
                refreshLayout.getLayout().setTag("close egg");
            }
        });


        // Debug logging is switched on without any condition, so it is also on in release builds.
        MyLogUtils.isDebug = true;

        // Builds the list of accepted types joined by "/", for example
        // pdf/word/ppt/excel/cad/video/html/.epub/.mobi/.txt/.xps.
        allRule = new StringBuffer();
        allRule.append(FilesImageManager.pdf);
        allRule.append("/");
        allRule.append(FilesImageManager.word);
        allRule.append("/");
        allRule.append(FilesImageManager.ppt);
        allRule.append("/");
        allRule.append(FilesImageManager.excel);
        allRule.append("/");
        allRule.append(FilesImageManager.cad);
        allRule.append("/");
        allRule.append(FilesImageManager.video);
        allRule.append("/");
        allRule.append(FilesImageManager.html);
        allRule.append("/");
        // These four types are written in as a literal instead of coming from FilesImageManager
        // constants.
        allRule.append(".epub/.mobi/.txt/.xps");

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so that classes in the secondary dex
        // files can be loaded.
        MultiDex.install(this);
    }


    public IWXAPI getMsgApi() {
        return msgApi;
    }

    public void setMsgApi(IWXAPI msgApi) {
        this.msgApi = msgApi;
    }

    public Tencent getTencent() {
        return mTencent;
    }

    public void setTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }
}
