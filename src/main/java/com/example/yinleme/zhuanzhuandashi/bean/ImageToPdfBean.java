package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * One image in a grid (its path or URL) and whether it is checked.
 */
public class ImageToPdfBean {

    String url;
    boolean ischeck;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
