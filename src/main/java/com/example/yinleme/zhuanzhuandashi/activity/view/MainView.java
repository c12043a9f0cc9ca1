package com.example.yinleme.zhuanzhuandashi.activity.view;

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean;

/**
 * Describe : MainView主界面接口
 */

public interface MainView {

    /**
     * This receives the result of MainPresent.checkIsVerify.
     */
    void checkIsVerify(BaseSocketBean baseSocketBean);//检查vip

    void bindDevice(BaseSocketBean baseSocketBean);//绑定设备
}
