package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

/**
 * One PDF in the merge grid with the password it opens with.
 */
public class FileBean {

    File file;
    String pwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
