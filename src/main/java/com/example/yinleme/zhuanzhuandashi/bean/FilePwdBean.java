/*
 * Holds a File together with a boolean isPwd flag; both stay at null and false until their setters
 * run.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

public class FilePwdBean {
    File file;
    boolean isPwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isPwd() {
        return isPwd;
    }

    public void setPwd(boolean pwd) {
        isPwd = pwd;
    }
}
