/*
 * Runnable that waits three seconds, then passes its phone string to MyUtils.deleteCallLog.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;

/**
 * 功能:删除最近电话
 */

public class DeletePhoneRunnable implements Runnable {
    String phone;

    public DeletePhoneRunnable(String phone) {
        this.phone = phone;
    }

    @Override
    public void run() {
        try {
            // If the thread is interrupted during this wait, deleteCallLog is skipped and only the
            // stack trace is printed.
            Thread.sleep(3000);
            MyUtils.deleteCallLog(phone);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
