package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * Answer of an image upload (wxapp/index/upload): data.url is where the server keeps it.
 */
public class UpFileBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
