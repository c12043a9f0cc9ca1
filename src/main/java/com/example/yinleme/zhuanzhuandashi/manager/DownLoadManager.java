package com.example.yinleme.zhuanzhuandashi.manager;

import android.os.Handler;
import android.os.Looper;

import com.example.yinleme.zhuanzhuandashi.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 功能:下载一个地址到指定路径, 结果在主线程交给 OnDownStatusListen
 */
public class DownLoadManager {

    private static final DownLoadManager INSTANCE = new DownLoadManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDownStatusListen listen;
    private Call call;

    public static DownLoadManager getInstance() {
        return INSTANCE;
    }

    public interface OnDownStatusListen {
        void onSuccess(String filePath);

        void onError(Throwable e);
    }

    public void setOnDownStatusListen(OnDownStatusListen listen) {
        this.listen = listen;
    }

    public void startDown(final String savePath, String url) {
        call = App.getApp().getOkhttp().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File file = new File(savePath);
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    report(call, savePath, null);
                } catch (IOException e) {
                    report(call, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void report(final Call finished, final String path, final Throwable error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (finished.isCanceled() || listen == null) {
                    return;
                }
                if (error == null) {
                    listen.onSuccess(path);
                } else {
                    listen.onError(error);
                }
            }
        });
    }

    public void clearDown() {
        if (call != null) {
            call.cancel();
            call = null;
        }
    }
}
