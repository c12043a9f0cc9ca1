/*
 * Lazily builds and caches two Retrofit proxies of MyApi against MyApi.BASE_URL, each on a
 * different OkHttp client from RetrofitManager, so callers share one instance per client.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.base.RetrofitManager;

import okhttp3.OkHttpClient;

public class ApiManage {
    /**
     * Volatile, so a proxy written inside the lock is seen fully built by threads on the unlocked
     * fast path.
     */
    private static volatile MyApi mLoginApi,upFileApi;

    public static MyApi getApi() {
        if (mLoginApi != null) {
            return mLoginApi;
        } else {
            synchronized (MyApi.class){
                // Checked again under the lock so two threads that both saw null build only one
                // proxy.
                if (mLoginApi == null) {
                    OkHttpClient.Builder okHttpClientBuilder = RetrofitManager.createOkHttpClientBuilder();
                    mLoginApi = RetrofitManager.createApiService(MyApi.class,MyApi.BASE_URL, okHttpClientBuilder.build());
                }
                return mLoginApi;
            }
        }
    }

    //上传文件用，不设超时
    public static MyApi getUpFileApi() {
        if (upFileApi != null) {
            return upFileApi;
        } else {
            // Both getters lock on MyApi.class, so building one proxy briefly blocks the other
            // getter's slow path.
            synchronized (MyApi.class){
                if (upFileApi == null) {
                    OkHttpClient.Builder okHttpClientBuilder = RetrofitManager.createOkHttpClientBuilderNoTime();
                    upFileApi = RetrofitManager.createApiService(MyApi.class,MyApi.BASE_URL, okHttpClientBuilder.build());
                }
                return upFileApi;
            }
        }
    }

}
