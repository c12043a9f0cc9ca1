package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * One row of the Files tab's sort popup: its name and the direction shown beside it ("", "desc", "asc").
 */
public class FilesPaiXuBean {

    String name;
    String dec;

    public FilesPaiXuBean(String name, String dec) {
        this.name = name;
        this.dec = dec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
