package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image held as encoded bytes, and whether it is checked.
 */
public class BitMapImageBean {

    byte[] bytes;
    boolean check;

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
