package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * The server's limits (wxapp/index/config): upload sizes in MB and free conversions.
 */
public class ConfigBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        Item upload_limit_vip;
        Item upload_limit_free;
        Item upload_limit_guest;
        Item free_exchange_limit;
        Item free_exchange_limit_guest;

        public Item getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public Item getUpload_limit_free() {
            return upload_limit_free;
        }

        public Item getUpload_limit_guest() {
            return upload_limit_guest;
        }

        public Item getFree_exchange_limit() {
            return free_exchange_limit;
        }

        public Item getFree_exchange_limit_guest() {
            return free_exchange_limit_guest;
        }
    }

    public static class Item {

        int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
