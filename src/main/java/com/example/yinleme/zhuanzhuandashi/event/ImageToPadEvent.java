package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:图片转PDF (add: 添加图片)
 */
public class ImageToPadEvent {
    private String type;
    private int index;

    public ImageToPadEvent(String type, int index) {
        this.type = type;
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }
}
