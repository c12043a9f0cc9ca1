/*
 * Main screen of the app, built around three tab fragments that a bottom radio group switches
 * between; one fragment is shown and the others stay hidden. On creation it lays out the
 * status-bar spacer and the indicator, handles a shared-file preview request, and asks for runtime
 * permissions. It also restores a saved login token to fetch the user's profile and loads server
 * limits into static fields on App. A granted storage permission starts the X5 web kernel setup,
 * and its result, kept in preferences, decides whether onDestroy resets the kernel and onResume
 * downloads it again. It also hosts the camera and gallery pick flows, the version check with its
 * download, MD5 check and install dialog, and a PDF password dialog, and it reacts to MainEvent
 * messages.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.event.MainEvent;
import com.example.yinleme.zhuanzhuandashi.event.MyEvent;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.Files;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页
 */
public class MainActivity extends BaseActivity<BasePresent> {
    /**
     * Bottom tab bar; its checked button id is what picks the fragment shown, through the listener
     * set in onCreate.
     */
    RadioGroup main_radiogroup;
    RadioButton main_files;
    /**
     * Index (0, 1 or 2) of the fragment now shown. It starts at 0 because initFrag shows the home
     * fragment first, and the tab listener compares against it to skip switching to the tab
     * already shown.
     */
    int oldCheckNumber = 0;
    /**
     * Starts as a placeholder that is never added, so the first switchFragment call has an object
     * to pass to hide(). After that, each switchFragment call sets it to the fragment it just
     * switched to.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Maps tab index to fragment: 0 home, 1 files, 2 my. The map is filled once in initFrag and
     * reused, so a fragment keeps its instance and state across tab switches.
     */
    private HashMap<Integer, Fragment> fragments;
    /**
     * The first view is a top spacer given the status bar's height. The second is an indicator
     * placed just right of the screen centre, shown or hidden by the stored isShowRead flag and by
     * MainEvent messages.
     */
    View layout_status_height, main_read_view;
    String[] permissions;
    /**
     * Time in ms of the last back press that showed the exit toast. At 0 the first press always
     * counts as a fresh one, because the gap from 0 is far above 2000.
     */
    long touchTime = 0;
    /**
     * Id of the tab button last checked, starting at the home button. The tab listener and
     * onNewIntent update it.
     */
    int oldId;
    /**
     * Each dialog is created on its first use and then reused. Every show sets its content view
     * again, so its views and listeners are new each time.
     */
    AlertDialog selectDialog, dlg, upDataDlg, hintDialog;
    /**
     * isSelectEye says whether the password dialog now shows plain text and flips on each eye tap.
     * isQuanXian holds whether READ_EXTERNAL_STORAGE was granted at the last permission result; it
     * stays false until a result arrives, and checkVersion needs it before offering a download.
     */
    boolean isSelectEye = false, isQuanXian;
    /**
     * Eye icon decoded by creatViewImage for the password dialog; the dialog's dismiss listener
     * recycles it and sets it to null.
     */
    Bitmap bitmap = null;
    BitmapDrawable bitmapDrawable = null;

    /**
     * Builds the screen in a set order: views and fragments first, then the shared-preview launch
     * and the saved indicator state, then the tab listener. After that come the permission
     * request, the login restore with the profile fetch, the optional jump to the files tab, and
     * the config load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_radiogroup = findViewById(R.id.main_radiogroup);
        layout_status_height = findViewById(R.id.layout_status_height);
        main_files = findViewById(R.id.main_files);
        main_read_view = findViewById(R.id.main_read_view);
        // Gives the top spacer the status bar's height by editing the layout params object the
        // view already holds.
        ViewGroup.LayoutParams linearParams = layout_status_height.getLayoutParams();
        linearParams.height = MyUtils.getStatusBarHeight(this);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_read_view.getLayoutParams();
        // Margins are in pixels: left is half the screen width plus 20, top is 5. On a screen 1080
        // px wide the left margin is 540 + 20 = 560, so the indicator sits 20 px right of centre.
        layoutParams.setMargins(screenWidth / 2 + 20, 5, 0, 0);
        fragments = new HashMap<>();
        oldId = R.id.main_shouye;
        // Runs before the tab listener is set, so showing the home fragment here does not pass
        // through the listener's checks.
        initFrag();
        //第三方分享预览
        if (getIntent().getBooleanExtra("isFenXiang", false)) {
            // Passes the shared file's path and password extras to the web preview screen. That
            // screen opens on top of this one, which is already set up behind it.
            Intent intent = new Intent(this, TbsWebviewActivity.class);
            intent.putExtra("path", getIntent().getStringExtra("path"));
            intent.putExtra("password", getIntent().getStringExtra("password"));
            intent.putExtra("title", "预览");
            startActivity(intent);
        }
        // Brings back the indicator state saved in preferences. The flag is written false when the
        // files tab is opened, so the indicator stays hidden once that tab has been seen.
        boolean isShowRead = spUtils.getBoolean("isShowRead", false);
        if (isShowRead) {
            main_read_view.setVisibility(View.VISIBLE);
        }

        // Every branch records the tapped button in oldId but switches fragments only when its
        // index differs from oldCheckNumber, so checking the tab already shown runs no
        // transaction. The files branch always hides the indicator and saves that, even when no
        // switch happens.
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.main_shouye:
                        oldId = R.id.main_shouye;
                        if (oldCheckNumber != 0) {
                            checkNumber(0);
                        }
                        break;
                    case R.id.main_files:
                        oldId = R.id.main_files;
                        if (oldCheckNumber != 1) {
                            checkNumber(1);
                        }
                        main_read_view.setVisibility(View.GONE);
                        spUtils.put("isShowRead", false);
                        break;
                    case R.id.main_my:
                        oldId = R.id.main_my;
                        if (oldCheckNumber != 2) {
                            checkNumber(2);
                        }
                        break;
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same four permissions are asked for together: camera, read and write storage,
            // and vibrate.
            permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.VIBRATE};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.VIBRATE};
        }
        // Runtime permission requests exist only from API 23. The X5 kernel setup in
        // onRequestPermissionsResult runs only when a result with App.MY_PERMISSION_REQUEST_CODE
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MyUtils.requestPermissions(this, permissions);
        }

        // A stored token and user id are put into App before the user info fetch, which runs only
        // when a token is present.
        if (!TextUtils.isEmpty(spUtils.getString("token"))) {
            mApp.setToken(spUtils.getString("token"));
            mApp.setUserId(spUtils.getString("userid", "0"));
        }
        if (!TextUtils.isEmpty(mApp.getToken())) {
            getInFor();
        }
        if (getIntent().getBooleanExtra("isFlies", false)) {
            // Checking the files tab runs the listener, which opens the files page as a tap does.
            main_files.setChecked(true);
        }
        // Runs on every creation, logged in or not; it fills the upload and exchange limits held
        // in App.
        getConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 选择切换
     */
    private void checkNumber(int index) {
        // The index must be 0, 1 or 2, the only keys initFrag puts in the map; any other index
        // gives null here.
        Fragment frag = fragments.get(index);
        switchFragment(frag);
        // Set after the switch, so the tab listener's guard then compares against the tab now
        // shown.
        oldCheckNumber = index;
    }

    /**
     * Fragment 切换
     */
    private void switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first time a fragment is targeted it is added into fragment_content; after that it
        // is only shown. This keeps one instance per tab. commitAllowingStateLoss lets the commit
        // run even after the activity saved its state, as can happen from onNewIntent, instead of
        // throwing; such a change may be lost if the state is restored.
        if (!targetFragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_content, targetFragment).commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
        }
        // The next switch hides this fragment, so only one tab fragment is visible at a time.
        currentFragment = targetFragment;
    }

    //初始化Fragment
    private void initFrag() {
        fragments.put(0, new HomePageFragment());
        fragments.put(1, new FilesFragment());
        fragments.put(2, new MyFragment());
        // Shows index 0 first, which matches the starting values of oldCheckNumber (0) and oldId
        // (the home button).
        switchFragment(fragments.get(0));
    }

    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }

    /**
     * Needs two back presses within 2000 ms to leave. For example, a press at 10000 ms shows the
     * toast and sets touchTime. A press at 11500 gives a gap of 1500, so the activity finishes. A
     * press at 12500 instead gives a gap of 2500, which shows the toast again and moves touchTime
     * to 12500.
     */
    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= 2000) {
            MyToastUtils.showToast("再按一次退出软件!");
            touchTime = currentTime;
        } else {
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // resetqb is set by onDestroy after a QbSdk reset. The kernel download starts here and the
        // flag is cleared, so each reset leads to one download on a later resume.
        boolean resetqb = spUtils.getBoolean("resetqb", false);
        if (resetqb) {
            MyLogUtils.testLog("开始下载!");
            TbsDownloader.startDownload(MainActivity.this);
            spUtils.put("resetqb", false);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isX5InItSuccess is written only by the onViewInitFinished callback. When no successful
        // view init is on record, the SDK is reset on destroy and resetqb is set so the next
        // onResume starts the kernel download.
        boolean isX5InItSuccess = spUtils.getBoolean("isX5InItSuccess", false);
        if (!isX5InItSuccess && !spUtils.getBoolean("isX5InItSuccess", false)) {

            QbSdk.reset(this);
            spUtils.put("resetqb", true);
            MyLogUtils.testLog("重置QBSDK");
        }


    }

    //获取配置信息
    private void getConfig() {
        // Fetches server config on the io thread and handles the result on the main thread. The
        // subscription is not kept, so nothing cancels it when the activity goes away.
        ApiManage.getApi().getConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean configBean) throws Exception {
                        // Only a bean with code 1 and data counts. Each limit is copied into App
                        // only if the server sent it, so a missing entry leaves whatever value App
                        // already held.
                        if (configBean != null && configBean.getCode() == 1 && configBean.getData() != null) {
                            if (configBean.getData().getUpload_limit_vip() != null) {
                                App.Viplimit = configBean.getData().getUpload_limit_vip().getValue();

                            }
                            if (configBean.getData().getUpload_limit_free() != null) {
                                App.userlimit = configBean.getData().getUpload_limit_free().getValue();

                            }
                            if (configBean.getData().getUpload_limit_guest() != null) {
                                App.youkelimit = configBean.getData().getUpload_limit_guest().getValue();

                            }
                            if (configBean.getData().getFree_exchange_limit() != null) {
                                App.usercishu = configBean.getData().getFree_exchange_limit().getValue();

                            }
                            if (configBean.getData().getFree_exchange_limit_guest() != null) {
                                App.youkecishu = configBean.getData().getFree_exchange_limit_guest().getValue();

                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The error arrives on the main thread because of observeOn, so this
                        // Handler posts to the main looper. It calls getConfig again 10 000 ms
                        // later, which is a fresh request, and this repeats for as long as
                        // requests keep failing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConfig();
                            }
                        }, 1000 * 10);
                    }
                })
                // After the retry is scheduled, the error ends in an empty bean that nothing reads
                .onErrorReturn(throwable -> new ConfigBean())
                .subscribe();
    }

    //底部弹框 包含打开相册 相机
    public void showSelectDialog(String title) {
        // Called with a title that decides which screen gets the picked image: "图片格式转换" sends it
        // to format conversion, and any other title sends it to compression.
        if (selectDialog == null) {
            selectDialog = new AlertDialog.Builder(this).create();
        }
        // show() comes before setContentView because an AlertDialog builds its own layout the
        // first time it is shown; content set before that would be replaced.
        selectDialog.show();
        selectDialog.setCanceledOnTouchOutside(true);
        Window window = selectDialog.getWindow();
        window.setContentView(R.layout.dialog_image_select);
        window.setGravity(Gravity.BOTTOM);
        // Removes the decor padding and makes the window full width, so the layout sits flush
        // along the bottom edge as a sheet.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these two flags lets views in the custom layout take focus and bring up the
        // soft keyboard, which AlertDialog may block for content it did not set up itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_image_select_paizhao = window.findViewById(R.id.dialog_image_select_paizhao);
        TextView dialog_image_select_xiangce = window.findViewById(R.id.dialog_image_select_xiangce);
        TextView dialog_image_select_cancel = window.findViewById(R.id.dialog_image_select_cancel);
        // Each show inflates new views, so these listeners are attached again every time. Both
        // choices start the picker before closing the sheet.
        dialog_image_select_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paizhao(title);
                selectDialog.dismiss();
            }
        });
        dialog_image_select_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xiangce(title);
                selectDialog.dismiss();
            }
        });
        dialog_image_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();
            }
        });
    }

    //打开相机
    private void paizhao(String title) {
        int requestCode;
        // The request code carries the choice into onActivityResult: 188 leads to the format
        // conversion screen and 199 to the compression screen.
        if ("图片格式转换".equals(title)) {
            requestCode = 188;
        } else {
            requestCode = 199;
        }
        // Takes a photo with cropping and compression turned on. The result comes back to
        // onActivityResult under the code chosen above.
        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)// 是否裁剪
                .showCropFrame(false)// 是否显示剪裁矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .circleDimmedLayer(false) //  是否圆形裁剪
                .compress(true)//  是否压缩
                .forResult(requestCode);
    }

    //打开相册
    private void xiangce(String title) {
        int requestCode;
        // Same mapping of title to request code as in paizhao, so either source leads to the same
        // next screen.
        if ("图片格式转换".equals(title)) {
            requestCode = 188;
        } else {
            requestCode = 199;
        }
        // Single-image gallery pick with no camera entry and no preview. Cropping is off here,
        // unlike the camera path.
        PictureSelector.create(MainActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .enableCrop(false)// 是否裁剪
                .isCamera(false)//  是否去掉 相机
                .previewImage(false)// 是否可预览图片
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示剪裁矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .withAspectRatio(1, 1)//裁剪比
                .compress(true)// 是否压缩
                .selectionMode(PictureConfig.SINGLE)//单选
                .forResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the request code the app uses for its permission request; results with
        // other codes are ignored.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            PackageManager localPackageManager = getPackageManager();
            // Only READ_EXTERNAL_STORAGE decides isQuanXian. Camera, write and vibrate do not
            // affect it, and the value is overwritten by each matching result.
            isQuanXian = (localPackageManager.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (isQuanXian) {
                MyLogUtils.testLog("开始初始化!");
                // With no network the kernel setup is skipped and only a toast is shown. Another
                // matching permission result is needed to try again.
                if (!MyUtils.isNetworkAvailable()) {
                    MyToastUtils.showToast("当前网络不可用!");
                } else {
                    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                        @Override
                        public void onViewInitFinished(boolean isX5) {
                            MyLogUtils.testLog("isX5InItSuccess onViewInitFinished===" + isX5);
                            // Saves whether the X5 view init succeeded; onDestroy reads this to
                            // decide on a reset.
                            spUtils.put("isX5InItSuccess", isX5);
                        }

                        @Override
                        public void onCoreInitFinished() {
                            MyLogUtils.testLog("isX5InItSuccess onCoreInitFinished");
                        }
                    };
                    //x5内核初始化接口
                    QbSdk.setTbsListener(new TbsListener() {
                        @Override
                        public void onDownloadFinish(int code) {
                            MyLogUtils.testLog("isX5InItSuccess onDownloadFinish===" + code);
                            // Only a finish code of 100 sets isX5DownSuccess; other codes are just
                            // logged.
                            if (code == 100) {
                                spUtils.put("isX5DownSuccess", true);
                            }
                        }

                        @Override
                        public void onInstallFinish(int code) {
                            // Sets isX5InstallSuccess for any install code.
                            spUtils.put("isX5InstallSuccess", true);
                            MyLogUtils.testLog("isX5InItSuccess onInstallFinish==true");
                        }

                        @Override
                        public void onDownloadProgress(int progress) {
                            MyLogUtils.testLog("isX5InItSuccess onDownloadProgress==" + progress);
                        }
                    });
                    // The listener is set before init starts, so download and install events from
                    // this init reach it. Init is given the application context, not the activity.
                    QbSdk.initX5Environment(getApplicationContext(), cb);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns without doing anything.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 188://图片转换
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Reads the first selected item. The list must hold at least one entry; a
                    // single-mode gallery pick or a camera shot gives one.
                    String imagePath = selectList.get(0).getPath();
                    File fileS = new File(imagePath);
                    FileInForBean fileInForBean = new FileInForBean();
                    // The bean holds the file's path, name, size in bytes and last-modified time
                    // in ms. It goes to the next screen as JSON under "data", with an empty
                    // password.
                    fileInForBean.setPath(imagePath);
                    fileInForBean.setName(fileS.getName());
                    fileInForBean.setSize(FileUtils.getLength(fileS));
                    fileInForBean.setTime(fileS.lastModified());
                    Intent intent = new Intent(this, ImageGeShiActivity.class);
                    intent.putExtra("data", new Gson().toJson(fileInForBean));
                    intent.putExtra("password", "");
                    intent.putExtra("title", "图片格式转换");
                    startActivity(intent);
                    break;
                case 199://图片压缩
                    // Same steps as the 188 case, but the bean goes to PdfCompressActivity with
                    // the compression title.
                    List<LocalMedia> selectList2 = PictureSelector.obtainMultipleResult(data);
                    String compressImagePath = selectList2.get(0).getPath();
                    File fileS2 = new File(compressImagePath);
                    FileInForBean fileInForBean2 = new FileInForBean();
                    fileInForBean2.setPath(compressImagePath);
                    fileInForBean2.setName(fileS2.getName());
                    fileInForBean2.setSize(FileUtils.getLength(fileS2));
                    fileInForBean2.setTime(fileS2.lastModified());
                    Intent intent2 = new Intent(this, PdfCompressActivity.class);
                    intent2.putExtra("data", new Gson().toJson(fileInForBean2));
                    intent2.putExtra("password", "");
                    intent2.putExtra("title", "图片压缩");
                    startActivity(intent2);
                    break;
            }
        }
    }

    //获取个人信息
    private void getInFor() {
        // onErrorReturn sits before doOnNext, so a failed request turns into an empty MyBean. That
        // bean still passes through doOnNext, which dismisses the loading dialog.
        ApiManage.getApi().getMy(mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> new MyBean())
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) throws Exception {
                        dismissDialog();
                        if (myBean != null && myBean.getCode() == 1) {
                            // Copies the profile into static fields on App so other screens can
                            // read them after the MyEvent below.
                            App.isVip = myBean.getData().getIsvip();
                            App.vip_type = myBean.getData().getVip_type();
                            App.vip_times = myBean.getData().getVip_times();
                            App.free_times = myBean.getData().getFree_times();
                            App.name = myBean.getData().getNickname();
                            App.head = myBean.getData().getAvatar();
                            App.mobile = myBean.getData().getMobile();
                            if ("1".equals(App.isVip)) {

                                // A VIP of type "1" with a vip object gets an expiry line. exptime
                                // is in seconds and is multiplied by 1000 for ms; for example
                                // "86400" becomes 86400000. It is then formatted as yyyy-MM-dd. A
                                // non-numeric exptime makes Long.valueOf throw inside doOnNext,
                                // which ends the stream as an error before the event is posted.
                                if (myBean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                    String exptime = myBean.getData().getVip().getExptime();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    String time = TimeUtils.millis2String(Long.valueOf(myBean.getData().getVip().getExptime()) * 1000, simpleDateFormat);
                                    String serTitle = "会员：<font color=\"#FB4F4B\">" + time + "到期</font>";
                                    App.vipTime = exptime;
                                    App.vipTimeText = serTitle;
                                } else {
                                    // Any other VIP gets a line built from the remaining count in
                                    // vip_times.
                                    String serTitle = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                                    App.vipTimeText = serTitle;

                                }
                            }
                            // Posted only after a code-1 response, so listeners read App fields
                            // that have just been refreshed.
                            EventBus.getDefault().post(new MyEvent("updata"));

                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();

                    }
                }).subscribe();

    }

    //检测版本更新
    public void checkVersion() {
        // The loading dialog shown here is dismissed on each result path in doOnNext and in
        // doOnError.
        showDialog();
        ApiManage.getApi().checkVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> new UpDataBean())
                .doOnNext(new Consumer<UpDataBean>() {
                    @Override
                    public void accept(UpDataBean upDataBean) throws Exception {
                        dismissDialog();
                        if (upDataBean != null) {
                            if (upDataBean.getCode() == 1) {
                                if (upDataBean.getData() != null) {
                                    // An update is offered only when the server's version code is
                                    // strictly greater than the installed one. An equal or lower
                                    // code shows the up-to-date toast.
                                    if (upDataBean.getData().getVersion_code() > AppUtils.getAppVersionCode()) {
                                        // Each version gets its own file name, so version code 25
                                        // is stored as App.APK_DOWN_PATH + "zzds25.apk". A file
                                        // left from another version never matches this path.
                                        String filepath = App.APK_DOWN_PATH + "zzds" + upDataBean.getData().getVersion_code() + ".apk";
                                        File fileA = new File(filepath);
                                        // An existing file whose MD5 matches skips the download
                                        // and goes straight to install. A file that fails the
                                        // check is deleted before a fresh download is offered.
                                        if (fileA.exists() && Files.VerifyFile(fileA, upDataBean.getData().getMd5(), Files.VerifierType.md5)) {
                                            showUpDataDialog("install", upDataBean, filepath);
                                        } else {
                                            if (fileA.exists()) {
                                                fileA.delete();
                                            }
                                            // The download is offered only when the URL is
                                            // non-empty and storage read was granted. Otherwise
                                            // nothing is shown.
                                            if (!TextUtils.isEmpty(upDataBean.getData().getDownloadurl()) && isQuanXian) {
                                                showUpDataDialog("down", upDataBean, filepath);
                                            }
                                        }
                                    } else {
                                        MyToastUtils.showToast("当前已经是最新版本!");
                                    }
                                } else {
                                    MyToastUtils.showToast("未获取到版本信息!");

                                }
                            } else {
                                // A code other than 1 shows the server's own message.
                                MyToastUtils.showToast(upDataBean.getMsg());

                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                }).subscribe();
    }

    /**
     * Runs on the main thread because it touches views. "updata" fetches the profile again. "read"
     * and "unread" change the indicator but, unlike the files tab, do not write isShowRead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(MainEvent mainEvent) {
        if ("updata".equals(mainEvent.getType())) {
            getInFor();
        } else if ("read".equals(mainEvent.getType())) {
            main_read_view.setVisibility(View.VISIBLE);
        } else if ("unread".equals(mainEvent.getType())) {
            main_read_view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isFlies = intent.getBooleanExtra("isFlies", false);
        if (isFlies) {
            // oldCheckNumber is set to 1 and the fragment switched before setChecked. That way the
            // tab listener's guard (oldCheckNumber != 1) skips a second switch when it runs for
            // the checked button.
            oldId = R.id.main_files;
            oldCheckNumber = 1;
            switchFragment(fragments.get(1));
            main_files.setChecked(true);
            main_read_view.setVisibility(View.GONE);
            spUtils.put("isShowRead", false);

        }
    }

    /**
     * Opens the PDF with the given password only to find out whether it opens; the reader is not
     * kept. getBytes uses the platform's default charset. Any failure reaches the caller as an
     * exception.
     */
    private void InsertImageDOM(String file, String pwd) throws IOException {
        new PdfReader(file, pwd.getBytes());

    }

    //必须输入密码的PDF 预览输入密码对话框
    private void showPwdDialog(String path) {
        // Shown with the path of a PDF that needs a password. Only a password that lets the file
        // open leads on to the preview screen.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_pwd_edit);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the password EditText take focus and bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText dialog_pwd_edit_edit = window.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView dialog_pwd_edit_image = window.findViewById(R.id.dialog_pwd_edit_image);
        TextView dialog_pwd_edit_ok = window.findViewById(R.id.dialog_pwd_edit_ok);
        TextView dialog_pwd_edit_hint = window.findViewById(R.id.dialog_pwd_edit_hint);
        TextView dialog_pwd_edit_cancel = window.findViewById(R.id.dialog_pwd_edit_cancel);
        dialog_pwd_edit_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the field is masked (false), tapping shows the text and the open-eye icon.
                // When it is shown (true), tapping masks it again with the closed-eye icon. The
                // flag flips after the icon is set.
                if (!isSelectEye) {
                    creatViewImage(R.drawable.open_eye, HideReturnsTransformationMethod.getInstance(), dialog_pwd_edit_edit);
                } else {
                    creatViewImage(R.drawable.close_eye, PasswordTransformationMethod.getInstance(), dialog_pwd_edit_edit);
                }
                // Moves the cursor back to the end of the text after the transformation change.
                dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.getText().length());
                dialog_pwd_edit_image.setImageDrawable(bitmapDrawable);
                isSelectEye = !isSelectEye;

            }
        });
        dialog_pwd_edit_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dlg.dismiss();
            }
        });
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Recycles the last decoded eye bitmap and clears the image only if one was
                // decoded, so a dialog whose eye was never tapped has nothing to free.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmapDrawable.setCallback(null);
                    bitmap.recycle();
                    bitmap = null;
                    dialog_pwd_edit_image.setImageDrawable(null);
                }
            }
        });
        dialog_pwd_edit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty password only shows a toast and keeps the dialog open.
                if (dialog_pwd_edit_edit.getText().toString().isEmpty()) {
                    MyToastUtils.showToast("请输入密码!");
                } else {
                    try {
                        // The preview opens only if InsertImageDOM returns without throwing. The
                        // same text is then passed on as the "password" extra, and the dialog
                        // closes.
                        InsertImageDOM(path, dialog_pwd_edit_edit.getText().toString());
                        Intent mintent = new Intent(MainActivity.this, TbsWebviewActivity.class);
                        mintent.putExtra("path", path);
                        mintent.putExtra("password", dialog_pwd_edit_edit.getText().toString());
                        mintent.putExtra("title", "预览");
                        startActivity(mintent);
                        dlg.dismiss();
                    } catch (Exception e) {
                        // Only an error whose message contains "password" shows the hint. Any
                        // other failure leaves the dialog as it was.
                        if (e.getMessage().contains("password")) {
                            dialog_pwd_edit_hint.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call decodes a new bitmap from the resource and replaces both fields; the caller then
     * puts bitmapDrawable on the eye icon. It also applies the masking or plain-text method to the
     * field.
     */
    private void creatViewImage(int imageId, TransformationMethod method, EditText editText) {
        bitmap = BitmapFactory.decodeResource(getResources(), imageId);
        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        editText.setTransformationMethod(method);

    }

    //APP 版本更新 下载对话框UI
    public void showUpDataDialog(String type, UpDataBean upDataBean, String path) {
        if (upDataDlg == null) {
            upDataDlg = new AlertDialog.Builder(this).create();
        }
        upDataDlg.show();
        // The dialog cannot be closed by touch or back. In this file it closes through the
        // confirmed cancel, a download error, or a failed MD5 check.
        upDataDlg.setCanceledOnTouchOutside(false);
        upDataDlg.setCancelable(false);
        Window window = upDataDlg.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_updata_ok = window.findViewById(R.id.dialog_updata_ok);
        EditText editText = window.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView dialog_updata_cancel = window.findViewById(R.id.dialog_updata_cancel);
        LinearLayout dialog_updata_progressbar_layout = window.findViewById(R.id.dialog_updata_progressbar_layout);
        ProgressBar dialog_updata_progressbar = window.findViewById(R.id.dialog_updata_progressbar);
        TextView dialog_updata_progressbar_txt = window.findViewById(R.id.dialog_updata_progressbar_txt);
        TextView dialog_updata_version = window.findViewById(R.id.dialog_updata_version);
        TextView dialog_updata_content = window.findViewById(R.id.dialog_updata_content);
        if ("install".equals(type)) {
            dialog_updata_ok.setText("开始安装");
        }
        dialog_updata_version.setText("V" + upDataBean.getData().getVersion_name());
        // The update notes come from the server as HTML and are rendered as styled text.
        dialog_updata_content.setText(Html.fromHtml(upDataBean.getData().getContent()));
        dialog_updata_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitHint("是否确定取消更新?", upDataDlg);
            }
        });
        dialog_updata_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("开始安装".equals(dialog_updata_ok.getText().toString())) {
                    installApk(new File(path), upDataBean.getData().getMd5(), upDataDlg);
                } else {
                    //文件下载
                    dialog_updata_progressbar_layout.setVisibility(View.VISIBLE);
                    dialog_updata_ok.setVisibility(View.GONE);
                    dialog_updata_ok.setEnabled(false);

                    // Downloads to the same versioned path that checkVersion checked.
                    // setForceReDownload(true) makes the library fetch the file again even if it
                    // considers one at that path complete.
                    FileDownloader.getImpl().create("" + upDataBean.getData().getDownloadurl())
                            .setPath(path)
                            .setForceReDownload(true)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                                    // The bar's maximum is the total size in bytes, so progress is
                                    // set in raw bytes as well.
                                    dialog_updata_progressbar.setMax(totalBytes);
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    dialog_updata_progressbar.setProgress(soFarBytes);
                                    upDataJinDu(dialog_updata_progressbar_txt, soFarBytes, totalBytes);
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {

                                }

                                @Override
                                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // Fills the bar and turns the button back into the install
                                    // action, then starts the install at once. If install
                                    // permission is missing, the button is left for a second try.
                                    dialog_updata_progressbar.setMax(100);
                                    dialog_updata_progressbar.setProgress(100);
                                    dialog_updata_ok.setText("开始安装");
                                    dialog_updata_ok.setEnabled(true);
                                    dialog_updata_progressbar_layout.setVisibility(View.GONE);
                                    dialog_updata_ok.setVisibility(View.VISIBLE);
                                    installApk(new File(path), upDataBean.getData().getMd5(), upDataDlg);
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // On error the dialog closes after a toast and a log entry. A
                                    // later checkVersion finds no verified file and offers the
                                    // download again.
                                    MyToastUtils.showToast("下载出错!");
                                    MyLogUtils.d("下载APK错误", e + "");
                                    upDataDlg.dismiss();

                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {

                                }
                            }).start();
                }
            }
        });
    }

    //安装APK
    private void installApk(File file, String md5, AlertDialog dlg) {
        // A missing file does nothing.
        if (file.exists()) {
            // The MD5 is checked again right before installing, covering both a file just
            // downloaded and one found on disk.
            boolean isValue = Files.VerifyFile(file, md5, Files.VerifierType.md5);
            if (isValue) {
                // From API 26 installing needs the unknown-sources permission. Without it the
                // settings screen opens and the method returns, leaving the update dialog up so
                // the user can tap install again after granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean pass = MyUtils.isHasInstallPermissionWithO();
                    if (!pass) {
                        MyToastUtils.showToast("请打开允许安装未知来源应用权限!");
                        MyUtils.startInstallPermissionSettingActivity();
                        return;
                    }
                }
                AppUtils.installApp(file);
            } else {
                // On an MD5 mismatch the dialog closes and the file is deleted. The next
                // checkVersion then finds no file and offers a fresh download.
                MyToastUtils.showToast("APK文件MD5校验失败!");
                dlg.dismiss();
                file.delete();

            }
        }
    }

    //更新软件进度显示
    private void upDataJinDu(TextView jindu, int soFarBytes, int totalBytes) {
        // When both values are 0 nothing is known yet, so the text is left as it is.
        if (!(soFarBytes == 0 && totalBytes == 0)) {
            //下载的百分比
            int percent = (int) (soFarBytes / (float) totalBytes * 100);
            jindu.setText("" + percent + "%");
        }
    }

    //二次提示是否确认取消操作
    private void showExitHint(String hint, AlertDialog dlg) {
        // Asks for confirmation before closing the given dialog. Cancel only closes this prompt
        // and leaves any download running.
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_caozuo_hint_text = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView dialog_caozuo_hint_ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView dialog_caozuo_hint_cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);
        dialog_caozuo_hint_text.setText(hint);
        dialog_caozuo_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        dialog_caozuo_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                // Stops a running download, so it installs nothing, and clears the downloader's
                // stored task data when an update is cancelled. The download dialog is closed after
                // the confirmation dialog.
                FileDownloader.getImpl().pauseAll();
                FileDownloader.getImpl().clearAllTaskData();
                dlg.dismiss();
            }
        });
    }
}
