package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:开通会员界面事件 (login: 登录后继续购买; exit: 支付完成关闭)
 */
public class OpenVipEvent {
    private String type;

    public OpenVipEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
