/*
 * Declares the server's HTTP endpoints as a Retrofit interface: Retrofit turns each annotated
 * method into a request whose reply body is converted into the named bean and delivered as an
 * RxJava Observable. Relative paths resolve against BASE_URL once a client is built with it, as
 * ApiManage does. Most calls post form-encoded fields, a few use GET query parameters, and one
 * uploads a multipart part. Calls that send a token carry it as a form field, not a header. Paging
 * values and counts travel as strings. No request is sent until the returned Observable is
 * subscribed.
 */
package com.example.yinleme.zhuanzhuandashi.retrofitService;

import com.example.yinleme.zhuanzhuandashi.bean.BannerBean;
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;
import com.example.yinleme.zhuanzhuandashi.bean.BuyPackBean;
import com.example.yinleme.zhuanzhuandashi.bean.CheckFileResultBean;
import com.example.yinleme.zhuanzhuandashi.bean.ConfigBean;
import com.example.yinleme.zhuanzhuandashi.bean.DownFileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.FilesListBean;
import com.example.yinleme.zhuanzhuandashi.bean.LoginBean;
import com.example.yinleme.zhuanzhuandashi.bean.MyBean;
import com.example.yinleme.zhuanzhuandashi.bean.OrderListBean;
import com.example.yinleme.zhuanzhuandashi.bean.PackageListBean;
import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean;
import com.example.yinleme.zhuanzhuandashi.bean.SinglePackageBean;
import com.example.yinleme.zhuanzhuandashi.bean.TagTitleBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpDataBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.UpFilesBean;
import com.example.yinleme.zhuanzhuandashi.request.Api;
import com.norritro.xixijinrong.bean.kt.BindSocketIdBeanKT;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MyApi {
    String BASE_URL = System.getProperty("app.api.base", Api.Base_Uri);


    //验证码登录
    @FormUrlEncoded
    @POST("user/mobilelogin")
    Observable<LoginBean> getLoginInfor(@Field("mobile") String mobile,
                                        @Field("captcha") String captcha);


    //获取验证码
    /**
     * @param mobile 手机号
     * @param event  验证码类型
     * @return
     */

    @POST("wxapp/index/sendsms")
    @FormUrlEncoded
    Observable<BaseSocketBean> getCode(@Field("mobile") String mobile,
                                       @Field("type") String event);


    //检查更新
    @GET("wxapp/index/version")
    Observable<UpDataBean> checkVersion();

    //上传图片
    @Multipart
    @POST("wxapp/index/upload")
    Observable<UpFileBean> upFile(@Part MultipartBody.Part file);


    @POST
    Observable<UpFilesBean> upFile2(@Body RequestBody requestBody,
                                    @Url String url,
                                    @Header("Referer") String referer);



    //获取背景
    /**
     * @param type 位置类型
     * @return
     */
    @GET("wxapp/index/banner")
    Observable<BannerBean> getBanner(@Query("type") String type);

    //获取我的页面信息
    @POST("wxapp/my")
    @FormUrlEncoded
    Observable<MyBean> getMy(@Field("token") String token);


    //上传文件记录
    /**
     * @param fileKey        文件key
     * @param fileName       文件名称
     * @param server         文件服务器
     * @param handleType     操作能力
     * @param file_size      文件大小
     * @return
     */
    @POST("wxapp/document/create")
    @FormUrlEncoded
    Observable<BaseSocketBean> createFileRecord(@Field("file_key") String fileKey,
                                                @Field("file_name") String fileName,
                                                @Field("server") String server,
                                                @Field("handle_type") String handleType,
                                                @Field("file_size") String file_size);


    //获取文件信息列表
    /**
     * @param keyword   关键词
     * @param page      页码
     * @param pagesize  单页条数
     * @param orderby   排序字段
     * @param orderway  排序方向
     * @param file_type 文件类型
     * @return
     */
    @POST("wxapp/document")
    @FormUrlEncoded
    Observable<FilesListBean> getFileList(@Field("keyword") String keyword,
                                          @Field("page") String page,
                                          @Field("pagesize") String pagesize,
                                          @Field("orderby") String orderby,
                                          @Field("orderway") String orderway,
                                          @Field("file_type") String file_type);

    //获取文件详情
    @POST("wxapp/document/info")
    @FormUrlEncoded
    Observable<BaseSocketBean> fileDetails(@Field("file_key") String fileKey);

    //获取文件下载信息
    /**
     * @param fileKey 文件KEY
     * @return
     */
    @POST("wxapp/document/info")
    @FormUrlEncoded
    Observable<DownFileInForBean> getDownFile(@Field("file_key") String fileKey);

    //更改文件名称
    /**
     * @param fileKey  文件key
     * @param fileName 文件名称
     * @return
     */
    @POST("wxapp/document/rename")
    @FormUrlEncoded
    Observable<DownFileInForBean> reName(@Field("file_key") String fileKey,
                                         @Field("file_name") String fileName);

    //删除文件
    /**
     * @param id  文件id
     * @return
     */
    @POST("wxapp/document/delete")
    @FormUrlEncoded
    Observable<BaseSocketBean> delFile(@Field("id") String id);

    //修改文件状态
    /**
     * @param fileKey  文件key
     * @param status  文件状态
     * @return
     */
    @POST("wxapp/document/update")
    @FormUrlEncoded
    Observable<BaseSocketBean> upFileRecord(@Field("file_key") String fileKey,
                                            @Field("status") String status);

    //查询文件处理结果
    @GET
    Observable<CheckFileResultBean> checkJieGuo(@Url String url,
                                                @Query("file_key") String fileKey,
                                                @Query("handle_type") String handleType);

    //设置文件结果为已读
    @POST("wxapp/document/setread")
    @FormUrlEncoded
    Observable<BaseSocketBean> setRead(@Field("file_key") String fileKey);

    //获取服务器地址
    @GET("wxapp/index/getserver")
    Observable<ServiceAddressBean> getServiceAddress();

    //把服务地址绑定到c_ID
    @POST("app_call/bind_scoket_uid")
    @FormUrlEncoded
    Observable<BindSocketIdBeanKT> bindSocketId(@Field("client_id") String clientId,@Field("unique_id") String uniqueId);

    //提交反馈
    @POST("wxapp/user/feedback")
    @FormUrlEncoded
    Observable<BaseSocketBean> feedback(@Field("content") String content,
                               @Field("contact") String contact,@Field("images") String images,@Field("type") String type);

    //第三方登录接口
    @POST("user/third")
    @FormUrlEncoded
    Observable<LoginBean> getWxLoginInfor(@Field("code") String code,
                                        @Field("platform") String platform);

    //手机号绑定
    @POST("wxapp/user/bind")
    @FormUrlEncoded
    Observable<BaseSocketBean> bindPhone(@Field("mobile") String mobile,
                                         @Field("code") String code);

    //获取单个套餐
    @POST("wxapp/index/package_single")
    @FormUrlEncoded
    Observable<SinglePackageBean> getSinglePackage(@Field("token") String token);

    //获取配置
    @GET("wxapp/index/config")
    Observable<ConfigBean> getConfig();


    //获取帮助分类
    @GET("wxapp/help/category")
    Observable<TagTitleBean> getTagTitle();

    //获取帮助详细列表
    @GET("wxapp/help/lists")
    Observable<TagTitleBean> getTagList(@Query("cid") String cid);


    //充值套餐列表
    @POST("wxapp/index/package")
    @FormUrlEncoded
    Observable<PackageListBean> getPackageList(@Field("token") String token);

    //购买套餐
    @POST("wxapp/order/create")
    @FormUrlEncoded
    Observable<BuyPackBean> buyPack(@Field("package_id") String packageId,
                                     @Field("num") String num,
                                     @Field("paytype") String paytype);


    //订单列表
    /**
     * @param page 页码
     * @param pagesize 单页条数
     * @return
     */
    @POST("wxapp/order")
    @FormUrlEncoded
    Observable<OrderListBean> getOrderList(@Field("page") String page,
                                           @Field("pagesize") String pagesize);

}
