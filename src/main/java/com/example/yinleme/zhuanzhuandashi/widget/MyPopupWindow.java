package com.example.yinleme.zhuanzhuandashi.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * 下拉弹窗(类型、排序等选择)
 */
public class MyPopupWindow extends PopupWindow {

    public MyPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
