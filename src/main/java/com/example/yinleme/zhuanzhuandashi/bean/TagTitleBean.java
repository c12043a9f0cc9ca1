package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * Help centre categories (wxapp/help/category) and their questions (wxapp/help/lists); isShow is
 * whether the answer is open on screen.
 */
public class TagTitleBean extends BaseSocketBean {

    List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {

        String id;
        String title;
        String content;
        boolean isShow;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }
}
