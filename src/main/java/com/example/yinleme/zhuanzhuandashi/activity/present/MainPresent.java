package com.example.yinleme.zhuanzhuandashi.activity.present;

import com.example.yinleme.zhuanzhuandashi.activity.view.MainView;
import com.example.yinleme.zhuanzhuandashi.base.BasePresent;

import java.io.File;

/**
 * The request methods here all have empty bodies, so the view never receives a result.
 */
public class MainPresent extends BasePresent {

    MainView mainView;

    public MainPresent(MainView mainView) {
        this.mainView = mainView;
    }

    /**
     * 检查是否vip
     */
    public void checkIsVerify() {  }

    /**
     * 获取更新信息
     */
    public void getUpDataInfor() {  }

    /**
     * 绑定设备
     */
    public void bindDevice(String imei) {  }

    //上报程序崩溃
    public void upCrash(String title, String crash, String system, String version, String system_version, File file) {  }

}
