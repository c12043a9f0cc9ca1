/*
 * Builds Retrofit API services that parse JSON with Gson and return RxJava2 types, and supplies
 * OkHttp client builders backed by a 100 MB disk cache in the app's cache directory. Two builders
 * add MyInterceptor, one with fixed timeouts and one with OkHttp's defaults. The Application
 * variant instead installs a cache-rewriting interceptor that lets cached responses answer while
 * offline. Callers take a builder, build the client and pass it to createApiService.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.app.Application;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.request.MyInterceptor;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    /**
     * 60 * 60 * 24 * 2 = 172800 seconds, or two days; it is used only in the offline Cache-Control
     * value.
     */
    private static final long CACHE_STALE_SEC = 60 * 60 * 24 * 2;
    /**
     * 查询缓存的Cache-Control设置，为if-only-cache时只查询缓存而不会请求服务器，max-stale可以配合设置缓存失效时间
     */
    private static final String CACHE_CONTROL_CACHE = "public, only-if-cached, max-stale=" + CACHE_STALE_SEC;
    /**
     * Applied to responses while online, letting the cache reuse them for 5 seconds before asking
     * the server again.
     */
    private static final String CACHE_CONTROL_AGE = "public, max-age=5";

    public static <T> T createApiService(Class<T> cls, String baseUrl, OkHttpClient okHttpClient) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(cls);
    }

    public static OkHttpClient.Builder createOkHttpClientBuilder() {
        File cacheFile = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");
        // 100 * 1024 * 1024 = 104857600 bytes, which still fits in an int.
        int cacheSize = 100 * 1024 * 1024;
        Cache cache = new Cache(cacheFile, cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                //拦截器
                .addInterceptor(new MyInterceptor());
        return builder;
    }

    /**
     * Uses the same cache directory and interceptor as above, but sets no timeouts, so OkHttp's
     * defaults apply.
     */
    public static OkHttpClient.Builder createOkHttpClientBuilderNoTime() {
        File cacheFile = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");
        int cacheSize = 100 * 1024 * 1024;
        Cache cache = new Cache(cacheFile, cacheSize);
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                //拦截器
                .addInterceptor(new MyInterceptor());
        return builder;
    }

    public static OkHttpClient.Builder createOkHttpClientBuilder(Application application) {

        File httpCacheDirectory = new File(application.getCacheDir(), "HttpCache");
        //设置缓存 100M
        long cacheSize = 100 * 1024 * 1024;
        Cache cache = new Cache(httpCacheDirectory, cacheSize);
        // Registered as both an application and a network interceptor: the application pass
        // relaxes the request when offline, and the network pass rewrites the response headers
        // before OkHttp stores the response in the cache.
        Interceptor mRewriteCacheControlInterceptor = chain -> {

            Request request = chain.request();
            boolean netWorkAvailable = MyUtils.isNetworkAvailable();
            if (!netWorkAvailable) {
                CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                // Offline, the request accepts a cached response up to 30 days past expiry, so the
                // cache can answer without the network.
                cacheBuilder.maxAge(60, TimeUnit.SECONDS);
                cacheBuilder.maxStale(30, TimeUnit.DAYS);
                CacheControl cacheControl = cacheBuilder.build();
                request = request.newBuilder().cacheControl(cacheControl).build();
            }
            Response originalResponse = chain.proceed(request);
            String cacheControl = null;
            if (netWorkAvailable) {
                cacheControl = getCacheControl(true);
            } else {
                cacheControl = getCacheControl(false);
            }
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build();
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                //拦截器
                .addInterceptor(mRewriteCacheControlInterceptor)
                .addNetworkInterceptor(mRewriteCacheControlInterceptor);
        return builder;
    }

    private static Response measureResponse(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        long startNs = System.nanoTime();
        Response response = chain.proceed(request);
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        return response;
    }

    private static String getCacheControl(boolean isNetworkAvailable) {
        // true gives "public, max-age=5"; false gives "public, only-if-cached, max-stale=172800".
        return isNetworkAvailable ? CACHE_CONTROL_AGE : CACHE_CONTROL_CACHE;
    }
}
