package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * The conversion server's poll answer (/pollings): state "3" done, "2" failed, else working.
 */
public class CheckFileResultBean {

    boolean success;
    List<Data> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
