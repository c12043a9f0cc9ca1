package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Intent;
import android.net.Uri;

import com.example.yinleme.zhuanzhuandashi.App;

/**
 * 功能:拨打电话(打开拨号界面)
 */
public class PhoneManager {

    private static final PhoneManager INSTANCE = new PhoneManager();

    public static PhoneManager getInstance() {
        return INSTANCE;
    }

    public void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getApp().startActivity(intent);
    }
}
