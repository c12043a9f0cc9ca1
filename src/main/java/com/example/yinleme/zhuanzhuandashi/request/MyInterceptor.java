package com.example.yinleme.zhuanzhuandashi.request;

import android.text.TextUtils;

import com.example.yinleme.zhuanzhuandashi.App;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求拦截器: 登录后每个请求都带上 token, 服务器据此识别用户
 */
public class MyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        App app = App.getApp();
        if (app != null && !TextUtils.isEmpty(app.getToken())) {
            request = request.newBuilder().header("token", app.getToken()).build();
        }
        return chain.proceed(request);
    }
}
