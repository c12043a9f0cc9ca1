package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:我的界面事件 (login, updata, pay, exit)
 */
public class MyEvent {
    private String type;

    public MyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
