package com.example.yinleme.zhuanzhuandashi.manager;

import android.app.Activity;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:按界面保存的弹窗, 界面销毁时关闭并移除
 */
public class MyAlertDialogManager {

    private static final MyAlertDialogManager INSTANCE = new MyAlertDialogManager();

    private final Map<Activity, List<Dialog>> dialogs = new HashMap<>();

    private MyAlertDialogManager() {
    }

    public static MyAlertDialogManager getInstance() {
        return INSTANCE;
    }

    public void remove(Activity activity) {
        List<Dialog> list = dialogs.remove(activity);
        if (list != null) {
            for (Dialog dialog : new ArrayList<>(list)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
}
