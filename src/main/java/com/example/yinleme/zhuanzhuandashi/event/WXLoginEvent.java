package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:微信登录授权成功, 带回授权 code
 */
public class WXLoginEvent {
    private String code;

    public WXLoginEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
