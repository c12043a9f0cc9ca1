package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * The Home banner (wxapp/index/banner): url "1" opens OpenVip, "2" the import how-to.
 */
public class BannerBean extends BaseSocketBean {

    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        String image;
        String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
