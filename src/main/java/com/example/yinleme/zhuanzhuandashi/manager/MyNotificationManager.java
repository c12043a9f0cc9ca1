package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

/**
 * 功能:通知栏消息
 */
public class MyNotificationManager {

    private static final MyNotificationManager INSTANCE = new MyNotificationManager();
    private static final String CHANNEL_ID = "convert";

    private int id = 0;

    public static MyNotificationManager getInstance() {
        return INSTANCE;
    }

    public void create(String title, String text, PendingIntent intent) {
        NotificationManager manager = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "文件转换", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getApp(), CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        manager.notify(++id, builder.build());
    }
}
