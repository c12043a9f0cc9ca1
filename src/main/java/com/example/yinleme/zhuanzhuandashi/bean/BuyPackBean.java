package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Answer of wxapp/order/create: data is the pay data as text, a JSON text for WeChat Pay
 * (read as WechatBackInForBean) or the signed order string for Alipay.
 */
public class BuyPackBean extends BaseSocketBean {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
