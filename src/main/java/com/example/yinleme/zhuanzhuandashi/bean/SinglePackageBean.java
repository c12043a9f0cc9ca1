package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * The pay-per-use package (wxapp/index/package_single): its id and the price of one use.
 */
public class SinglePackageBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        String id;
        String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
