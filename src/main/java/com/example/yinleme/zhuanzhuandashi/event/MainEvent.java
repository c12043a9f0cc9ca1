package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:主界面事件 (updata: 刷新用户信息; read / unread: 文件库红点)
 */
public class MainEvent {
    private String type;

    public MainEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
