/*
 * Event object carrying one boolean set at construction; subscribers read it through
 * isLocationSuccess, and setLocationSuccess can change it afterwards.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:向所有界面发送登录了消息的事件
 */
public class LoginEvent {
    private boolean isLocationSuccess;

    public LoginEvent(boolean isLocationSuccess) {
        this.isLocationSuccess = isLocationSuccess;
    }

    public boolean isLocationSuccess() {
        return isLocationSuccess;
    }

    public void setLocationSuccess(boolean locationSuccess) {
        isLocationSuccess = locationSuccess;
    }

}
