package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat Pay's request data, read from BuyPackBean.data.
 */
public class WechatBackInForBean {

    String appid;
    String partnerid;
    String prepayid;
    @SerializedName("package")
    String mPackage;
    String noncestr;
    String timestamp;
    String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getmPackage() {
        return mPackage;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
