package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.base.RetrofitManager;

import okhttp3.OkHttpClient;

public class ApiManage {
    private static volatile MyApi mLoginApi,upFileApi;

    public static MyApi getApi() {
        if (mLoginApi != null) {
            return mLoginApi;
        } else {
            synchronized (MyApi.class){
                if (mLoginApi == null) {
                    Class<MyApi> classType = MyApi.class;
                    OkHttpClient.Builder okHttpClientBuilder = RetrofitManager.createOkHttpClientBuilder();
                    mLoginApi = RetrofitManager.createApiService(classType,MyApi.BASE_URL, okHttpClientBuilder.build());
                }
                return mLoginApi;
            }
        }
    }

    //上传文件用，不设超时
    public static MyApi getApi2() {
        if (upFileApi != null) {
            return upFileApi;
        } else {
            synchronized (MyApi.class){
                if (upFileApi == null) {
                    Class<MyApi> classType = MyApi.class;
                    OkHttpClient.Builder okHttpClientBuilder = RetrofitManager.createOkHttpClientBuilderNoTime();
                    upFileApi = RetrofitManager.createApiService(classType,MyApi.BASE_URL, okHttpClientBuilder.build());
                }
                return upFileApi;
            }
        }
    }

}
