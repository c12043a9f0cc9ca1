package com.example.yinleme.zhuanzhuandashi.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格间距: 每个格子四周留出 space 的一半, 格子之间相隔 space
 */
public class RecycleGridDivider extends RecyclerView.ItemDecoration {

    private final int space;

    public RecycleGridDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
