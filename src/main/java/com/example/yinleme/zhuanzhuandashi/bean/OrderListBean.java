package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

/**
 * The user's orders (wxapp/order); createtime and exptime are in seconds.
 */
public class OrderListBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        int total;
        List<mData> data;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<mData> getData() {
            return data;
        }

        public void setData(List<mData> data) {
            this.data = data;
        }

        public static class mData {

            String name;
            String money;
            String status;
            String paytype;
            Long exptime;
            Long createtime;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getPaytype() {
                return paytype;
            }

            public void setPaytype(String paytype) {
                this.paytype = paytype;
            }

            public Long getExptime() {
                return exptime;
            }

            public void setExptime(Long exptime) {
                this.exptime = exptime;
            }

            public Long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(Long createtime) {
                this.createtime = createtime;
            }
        }
    }
}
