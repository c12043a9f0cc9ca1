/*
 * Runs one file through upload, server-side conversion and download behind a modal progress
 * dialog, then opens the result screen. showFileUpDialog stores the caller's context, file info
 * and hint label in the singleton and starts upFile; a successful upload starts startCheck, whose
 * 5-second ticks call checkJieGuo until the server reports state "2" or "3", and state "3" leads
 * to getDownFile, which hands the transfer to DownLoadManager and calls gotoSuccess when it
 * finishes. One progressNumber runs across all three stages on the main thread: per-stage timers
 * inch it forward and each stage's completion jumps it to a fixed checkpoint (120, 240, 360).
 * cleanData, or confirming the cancel prompt, stops every timer and pending tracked request.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage;
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

public class UpSingleFileManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile UpSingleFileManager mInstance;
    /**
     * Each holds the latest 1-second or 5-second interval subscription of one stage (polling,
     * download progress, upload progress); a stage cancels its own timer when it ends, and
     * cleanData and pauseZhuanHuan cancel all three.
     */
    private Disposable mDisposable,downDisposable,upFileDisposable;
    /**
     * Built lazily with the context current at that moment and reused by later calls until
     * cleanData sets both back to null.
     */
    private AlertDialog fileUpDialog,hintDialog;
    /**
     * Replaced on every showFileUpDialog call; gotoSuccess casts it to Activity, so callers that
     * may reach a successful download must pass an Activity.
     */
    private Context context;
    /**
     * Optional label on the calling screen; when null, every failure path falls back to a toast
     * only.
     */
    private TextView hintView;
    private String title="";
    /**
     * Shared progress on a 0 to 360 scale: upload fills 0 to 120, conversion 120 to 240, download
     * 240 to 360; upJinDu turns it into a percentage.
     */
    private int progressNumber=0;
    /**
     * The upload, poll and download-info requests are added here, so clearing this cancels them;
     * the record requests are not.
     */
    private CompositeDisposable mCompositeDisposable=new CompositeDisposable();
    /**
     * Supplies the original file name and size for createRecord and the name of the zip file saved
     * in getDownFile.
     */
    private FileInForBean mBean;

    private UpSingleFileManager() {
    }

    /**
     * Checks once without the lock for the common case, then again inside it so two threads racing
     * on first use still create a single instance.
     */
    public static UpSingleFileManager getInstance() {
        if (mInstance == null) {
            synchronized (UpSingleFileManager.class) {
                if (mInstance == null) {
                    mInstance = new UpSingleFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Entry point: body is the multipart upload, and type is appended to the server address to
     * form the upload URL; the dialog cannot be dismissed by back or outside touch, so it closes
     * only through the flow's own outcomes or the exit prompt.
     */
    public void showFileUpDialog(Context context, FileInForBean bean, ServiceAddressBean serviceAddressBean, TextView view, String title,
                                 MultipartBody body,String type){
        this.mBean=bean;
        this.context=context;
        this.hintView=view;
        this.title=title;
        // Created once and reused; after cleanData it is null again, so the next call builds a
        // fresh dialog bound to the new context.
        if (fileUpDialog==null){
            fileUpDialog=new AlertDialog.Builder(context).create();
        }
        // The content view is set after show() so that it replaces the layout AlertDialog installs
        // when first shown; the views below are looked up only after this replacement.
        fileUpDialog.show();
        fileUpDialog.setCanceledOnTouchOutside(false);
        fileUpDialog.setCancelable(false);
        Window window=fileUpDialog.getWindow();
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets views inside the custom layout take focus and the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final ImageView gifView=window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView exitView=window.findViewById(R.id.dialog_up_file_progressbar_exit);
        final ProgressBar progressbarView=window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        final TextView textView=window.findViewById(R.id.dialog_up_file_progressbar_text);
        final TextView dialog_up_file_jindu=window.findViewById(R.id.dialog_up_file_jindu);
        Glide.with(context).load(R.drawable.up_g).into(gifView);

        //开始上传
        upFile(serviceAddressBean,progressbarView,textView,
                gifView,fileUpDialog,body,type,dialog_up_file_jindu);

        // Picks the prompt by the current status text: upFile sets "正在转换文件" and checkJieGuo sets
        // "正在下载文件", and anything else means the upload is still running.
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textView.getText().toString().contains("正在下载文件")){
                    showHintDialog(fileUpDialog,"文件正在下载，是否确定取消?");
                }else if(textView.getText().toString().contains("正在转换文件")){
                    showHintDialog(fileUpDialog,"文件正在转换，是否确定取消?");
                }else{
                    showHintDialog(fileUpDialog,"文件正在上传，是否确定取消?");
                }

            }
        });

        // Set on every call, replacing the listener from a previous run; it releases the animated
        // image when the dialog closes for any reason.
        fileUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                gifView.setImageBitmap(null);
                Drawable drawable=gifView.getDrawable();
                if (drawable!=null&&drawable instanceof BitmapDrawable){
                    BitmapDrawable bitmapDrawable=(BitmapDrawable)drawable;
                    Bitmap bitmap=bitmapDrawable.getBitmap();
                    if (bitmap!=null&&!bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
        });

    }

    /**
     * 开始上传文件
     */
    private void upFile(ServiceAddressBean serviceAddressBean, ProgressBar progressBarView, TextView textView,
                        ImageView gifview, AlertDialog alertDialog,MultipartBody multipartBody,String type,TextView dialog_up_file_jindu){
        // Reset because the field survives between runs of the singleton.
        progressNumber=0;

        //每秒进度上涨一次，四十秒达到百分之33.3
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        upFileDisposable=disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Caps at the upload checkpoint so a slow upload never reaches the
                        // conversion range.
                        if (progressNumber<120){
                            progressNumber=progressNumber+3;
                            progressBarView.setProgress(progressNumber);
                            upJinDu(dialog_up_file_jindu,progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });


        //开始请求数据
        Disposable disposable= ApiManage.getUpFileApi().upFile2(multipartBody,
                serviceAddressBean.getData().getServer()+type,serviceAddressBean.getData().getReferer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, UpFilesBean>() {
                    @Override
                    public UpFilesBean apply(Throwable throwable) throws Exception {
                        return new UpFilesBean();
                    }
                })
                .doOnNext(new Consumer<UpFilesBean>() {
                    @Override
                    public void accept(UpFilesBean result) throws Exception {
                        // Stops the simulated timer first, so no later tick can move the bar after
                        // the real outcome is shown.
                        cancelDisposable(upFileDisposable);
                        if (result!=null){
                            if (result.isSuccess()){
                                textView.setText("正在转换文件…");
                                // Jumps straight to the upload checkpoint even if the timer had
                                // not got there yet, e.g. from 45 after 15 seconds.
                                progressNumber=120;
                                progressBarView.setProgress(progressNumber);
                                upJinDu(dialog_up_file_jindu,progressNumber);
                                Glide.with(UpSingleFileManager.this.context).load(R.drawable.zhuanghuan_g).into(gifview);
                                //上传记录
                                createRecord(result,serviceAddressBean.getData().getServer());
                                //开始计数
                                startCheck(serviceAddressBean.getData().getServer(),result,progressBarView,textView,gifview,alertDialog,dialog_up_file_jindu);
                            }else{
                                // Failed upload: the flow ends here and no record is created or
                                // updated.
                                if (hintView!=null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText("文件上传遇到点问题，请重试");
                                    MyToastUtils.showToast("文件上传失败!");
                                }else{
                                    MyToastUtils.showToast("文件上传遇到点问题，请重试");
                                }
                                alertDialog.dismiss();
                            }
                        }else{
                            if (hintView!=null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText("文件上传遇到点问题，请重试");
                                MyToastUtils.showToast("服务异常!");
                            }else{
                                MyToastUtils.showToast("文件上传遇到点问题，请重试");
                            }
                            alertDialog.dismiss();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        cancelDisposable(upFileDisposable);
                        if (hintView!=null){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText("文件上传遇到点问题，请重试");
                            MyToastUtils.showToast("服务异常!");
                        }else{
                            MyToastUtils.showToast("文件上传遇到点问题，请重试");
                        }
                        alertDialog.dismiss();
                    }
                })
                .subscribe();
        // Tracked so that cleanData and pauseZhuanHuan can cancel an upload still in flight.
        mCompositeDisposable.add(disposable);
    }




    /**
     * 用于记录 文件上传状态
     * @param files
     */
    private void createRecord(UpFilesBean files,String server){
        // Reports the uploaded file (key, original name, server, handle type, size as a string) to
        // the record API; the reply is ignored and, not being added to mCompositeDisposable, the
        // request is not cancelled by cleanData.
        ApiManage.getApi()
                .createFileRecord(files.getFile_key(),
                        mBean.getName(),
                        server,
                        files.getHandle_type(),
                        mBean.getSize()+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean result) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe();
    }

    /**
     * 更改文件状态
     * @param state
     */

    private void upRecord(String state,String file_key){
        // Updates the record's state for file_key: this class sends "2" after a failed or
        // timed-out conversion and "3" after a finished one; like createRecord, it is untracked
        // and its reply is ignored.
        ApiManage.getApi()
                .upFileRecord(file_key,state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean result) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe();
    }

    /**
     * 开始计数
     */
    private void startCheck(String server,UpFilesBean upFilesBean,ProgressBar progressBar,TextView textView,ImageView image,
                            AlertDialog alertDialog,TextView dialog_up_file_jindu){
        // Ticks every 5 seconds; the first tick arrives after 5 seconds with aLong 0, so each
        // tick's aLong counts the polls already started.
        Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable=disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // aLong 120 is the 121st tick, about 605 seconds after the upload
                        // finished; the flow is then failed on the client side without waiting for
                        // a server state.
                        if (aLong>=120){//轮询120次仍未完成，视为转换失败
                            cancelDisposable(mDisposable);
                            if (hintView!=null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText("文件转换遇到点问题，请重试");
                                MyToastUtils.showToast("转换失败!");
                            }else{
                                MyToastUtils.showToast("文件转换遇到点问题，请重试");
                            }
                            alertDialog.dismiss();

                            upRecord("2",upFilesBean.getFile_key());
                        }else{
                            // Moves the bar 3 per tick from 120, reaching 240 after 40 ticks
                            // (about 200 seconds); later ticks only poll.
                            if (progressNumber<240){
                                progressNumber=progressNumber+3;
                                progressBar.setProgress(progressNumber);
                                upJinDu(dialog_up_file_jindu,progressNumber);
                            }
                            // A new poll is sent on every tick whether or not the previous one has
                            // answered, so replies may overlap.
                            checkJieGuo(server,upFilesBean,progressBar,textView,image,alertDialog,dialog_up_file_jindu);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void checkJieGuo(String server,UpFilesBean upFilesBean, ProgressBar progressBar,TextView textView,
                             ImageView gifView,AlertDialog alertDialog,TextView jindu){
        // Each poll is added to mCompositeDisposable, so cancelling the flow also drops polls
        // still in flight; a failed request becomes an empty bean and is simply ignored.
        mCompositeDisposable.add(ApiManage.getApi()
                .checkJieGuo(server+"/pollings",upFilesBean.getFile_key(),upFilesBean.getHandle_type())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, CheckFileResultBean>() {
                    @Override
                    public CheckFileResultBean apply(Throwable throwable) throws Exception {
                        return new CheckFileResultBean();
                    }
                })
                .doOnNext(new Consumer<CheckFileResultBean>() {
                    @Override
                    public void accept(CheckFileResultBean result) throws Exception {
                        if (result!=null){
                            if (result.isSuccess()&&result.getData()!=null&&!result.getData().isEmpty()){
                                // Only states "2" and "3" end polling; any other state, an
                                // unsuccessful or empty reply or an error leaves the 5-second
                                // interval running for the next check.
                                if ("2".equals(result.getData().get(0).getState())){
                                    // Stops polling before dismissing, so no later tick can show a
                                    // second failure for the same file.
                                    cancelDisposable(mDisposable);
                                    alertDialog.dismiss();
                                    upRecord("2",upFilesBean.getFile_key());
                                    if (hintView!=null){
                                        hintView.setVisibility(View.VISIBLE);
                                        hintView.setText("文件转换遇到点问题，请重试");
                                        MyToastUtils.showToast("转换失败!");
                                    }else{
                                        MyToastUtils.showToast("文件转换遇到点问题，请重试");
                                    }
                                }else if("3".equals(result.getData().get(0).getState())){
                                    // Conversion finished: polling stops and the bar jumps to the
                                    // conversion checkpoint before the download starts.
                                    cancelDisposable(mDisposable);
                                    textView.setText("正在下载文件…");
                                    progressNumber=240;
                                    progressBar.setProgress(progressNumber);
                                    upJinDu(jindu,progressNumber);
                                    Glide.with(UpSingleFileManager.this.context).load(R.drawable.down_g).into(gifView);
                                    upRecord("3",upFilesBean.getFile_key());
                                    // Fetches download info by the upload's file key; the result
                                    // itself is not returned by the poll.
                                    getDownFile(upFilesBean.getFile_key(),progressBar,textView,gifView,alertDialog,jindu);
                                }
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe());

    }


    private void getDownFile(String  upFileKey,ProgressBar progressBar,TextView lastText,
                             ImageView gifImageView,AlertDialog alertDialog,TextView jindu){

        //进度条变化
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        downDisposable=disposable;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (progressNumber<358){
                            progressNumber=progressNumber+2;
                            progressBar.setProgress(progressNumber);
                            upJinDu(jindu,progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });


        // Asks for the converted file's addresses; onErrorReturn maps a network failure to an
        // empty bean so it meets the code check below.
        mCompositeDisposable.add(ApiManage.getApi()
                .getDownFile(upFileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) throws Exception {
                        return new DownFileInForBean();
                    }
                })
                .doOnNext(new Consumer<DownFileInForBean>() {
                    @Override
                    public void accept(DownFileInForBean bean) throws Exception {
                        if (bean!=null){
                            // Only code 1 with a data object counts as usable; anything else goes
                            // to the failure branch below with the server's message.
                            if (bean.getCode()==1&&bean.getData()!=null){
                                // With no fileurl the result is fetched from downloadurl and saved
                                // as a zip named after the original file.
                                if (TextUtils.isEmpty(bean.getData().getFileurl())){

                                    // Strips the last extension and adds a suffix, e.g.
                                    // "report.docx" becomes "report_转转大师.zip" in
                                    // App.APP_DOWN_PATH; with no dot the whole path is kept.
                                    String savePath=App.APP_DOWN_PATH+mBean.getName();
                                    int dotIndex=savePath.lastIndexOf(".");
                                    String newPath=dotIndex>=0?savePath.substring(0,dotIndex):savePath;
                                    //开始下载
                                    DownLoadManager.getInstance().startDown(newPath+ "_转转大师.zip",bean.getData().getDownloadurl());
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String filePath) {
                                            // Real completion sets the bar to 360, which upJinDu
                                            // shows as 100%.
                                            progressNumber=360;
                                            progressBar.setProgress(progressNumber);
                                            upJinDu(jindu,progressNumber);
                                            cancelDisposable(downDisposable);
                                            lastText.setText("下载完成");
                                            MyToastUtils.showToast("转换完成!");
                                            alertDialog.dismiss();
                                            // The success screen always receives downloadurl and
                                            // the server's file key, whichever address was used to
                                            // save the file.
                                            gotoSuccess(filePath,bean.getData().getDownloadurl(),bean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            cancelDisposable(downDisposable);
                                            if (hintView!=null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText("文件下载遇到点问题");
                                                MyToastUtils.showToast("下载失败!"+throwable.toString());
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            alertDialog.dismiss();
                                        }
                                    });
                                }else{
                                    //开始下载，文件名直接从地址中获取
                                    DownLoadManager.getInstance().startDown(App.APP_DOWN_PATH+ MyUtils.getUrlFileName(bean.getData().getFileurl()),bean.getData().getFileurl());
                                    // Same outcome handling as the zip branch; here the file is
                                    // saved under the name taken from fileurl.
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String filePath) {
                                            progressNumber=360;
                                            progressBar.setProgress(progressNumber);
                                            cancelDisposable(downDisposable);
                                            upJinDu(jindu,progressNumber);
                                            lastText.setText("下载完成");
                                            MyToastUtils.showToast("转换完成!");
                                            alertDialog.dismiss();
                                            gotoSuccess(filePath,bean.getData().getDownloadurl(),bean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            // Stops the simulated progress so the bar freezes
                                            // where it was when the download failed.
                                            cancelDisposable(downDisposable);
                                            if (hintView!=null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText("文件下载遇到点问题");
                                                MyToastUtils.showToast("下载失败!"+throwable.toString());
                                                MyLogUtils.testLog("下载失败!"+throwable.toString());
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }

                                            alertDialog.dismiss();
                                        }
                                    });
                                }

                            }else{
                                // Unusable download info: the flow ends without a download, and
                                // the server's msg is shown in the toast.
                                cancelDisposable(downDisposable);
                                alertDialog.dismiss();
                                if (hintView!=null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText("文件下载遇到点问题");
                                    MyToastUtils.showToast(bean.getMsg());
                                }else{
                                    MyToastUtils.showToast("文件下载遇到点问题:"+bean.getMsg());
                                }
                            }
                        }else{
                            // A null bean can only come from the API itself, since onErrorReturn
                            // substitutes a non-null empty bean on errors.
                            cancelDisposable(downDisposable);
                            alertDialog.dismiss();
                            if (hintView!=null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText("文件下载遇到点问题");
                                MyToastUtils.showToast("服务异常!");
                            }else{
                                MyToastUtils.showToast("文件下载遇到点问题");
                            }

                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Reached only if the doOnNext handler throws, since onErrorReturn absorbs
                        // request errors.
                        cancelDisposable(downDisposable);
                        alertDialog.dismiss();
                        if (hintView!=null){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText("文件下载遇到点问题");
                            MyToastUtils.showToast("服务异常!");
                        }else{
                            MyToastUtils.showToast("文件下载遇到点问题");
                        }
                    }
                })
                .subscribe());

    }

    /**
     * Safe to call more than once and with null, which lets stage code and cleanData cancel the
     * same timers without checks.
     */
    private void cancelDisposable(Disposable disposable){
        if (disposable!=null&&!disposable.isDisposed()){
            disposable.dispose();
        }
    }

    /**
     * Opens the success screen with the saved path, title, download address and file key, then
     * finishes the calling Activity.
     */
    private void gotoSuccess(String path,String downUrl,String fileKey){
        Intent intent=new Intent(context, ConvertSuccessActivity.class);
        intent.putExtra("path",path);
        intent.putExtra("title",title);
        intent.putExtra("down",downUrl);
        intent.putExtra("filekey",fileKey);
        context.startActivity(intent);
        // Runs before finish so all timers, tracked requests and dialog references are released
        // while the Activity still exists.
        cleanData();

        ((Activity)context).finish();

    }

    /**
     * Full reset for a new run: stops the three stage timers, cancels tracked requests and the
     * current download, and drops both dialogs so they are rebuilt with the next context.
     */
    public void cleanData(){
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        fileUpDialog=null;
        hintDialog=null;
        // clear() rather than dispose() keeps the container usable, so later runs can still add
        // requests to it.
        mCompositeDisposable.clear();
        DownLoadManager.getInstance().clearDown();
    }

    //取消 普通三个 文件 转换 暂停
    private void pauseZhuanHuan(){
        // Same cancellation as cleanData but the dialog references are kept, so the next
        // showFileUpDialog reuses the dialogs built with the earlier context.
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        mCompositeDisposable.clear();
        DownLoadManager.getInstance().clearDown();
    }



    /**
     * 文件在操作中  提示框
     * @param text
     */
    private void showHintDialog(AlertDialog alertDialog,String text){
        // Created once, then reused until cleanData sets it back to null; unlike the progress
        // dialog it can be dismissed by back or outside touch.
        if (hintDialog==null){
            hintDialog=new AlertDialog.Builder(context).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window=hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final TextView dialog_caozuo_hint_text=window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView dialog_caozuo_hint_ok=window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView dialog_caozuo_hint_cancel=window.findViewById(R.id.dialog_caozuo_hint_cancel);
        dialog_caozuo_hint_text.setText(text);
        dialog_caozuo_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining only closes the prompt; the upload, polling or download keeps running.
                hintDialog.dismiss();
            }
        });
        dialog_caozuo_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming stops all work and closes the progress dialog; no record state is
                // sent, so the server record is not updated by a cancel.
                hintDialog.dismiss();
                pauseZhuanHuan();
                alertDialog.dismiss();
            }
        });
    }

    private void upJinDu(TextView textView,int number){
        // Maps the 0 to 360 scale to a whole percentage, truncating: 120 shows "33%", 240 shows
        // "66%", 358 shows "99%" and 360 shows "100%".
        int jindu=(int)((float) number/360*100);
        textView.setText(jindu+"%");
    }
}
