package com.example.yinleme.zhuanzhuandashi.activity.present;

/**
 * This is a callback for drag-and-drop state: whether deleting is active, and whether a drag has
 * started or ended.
 */
public interface DragListener {
    void deleteState(boolean isDelete);

    void dragState(boolean isStart);

    void clearView();
}
