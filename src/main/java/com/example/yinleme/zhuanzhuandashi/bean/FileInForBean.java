package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A local file chosen for a tool; it travels between screens as JSON in the extra "data".
 * time is the last-modified time in milliseconds, size in bytes; ispwd marks an encrypted PDF and
 * origin names the folder it was found in.
 */
public class FileInForBean {

    String name;
    String path;
    long size;
    long time;
    public boolean ispwd;
    String origin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isIspwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }
}
