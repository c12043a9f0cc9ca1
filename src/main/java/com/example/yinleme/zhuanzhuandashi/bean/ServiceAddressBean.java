/*
 * Extends BaseSocketBean with a nested Data object holding four strings, server, AppSecret,
 * serverid and Referer, each behind a plain getter and setter; data stays null until setData is
 * called.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ServiceAddressBean extends BaseSocketBean{

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static nested class, so a Data can be built without an outer ServiceAddressBean; two fields
     * keep their capitalised names AppSecret and Referer.
     */
    public static class Data {

        String server;
        String AppSecret;
        String serverid;
        String Referer;

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getAppSecret() {
            return AppSecret;
        }

        public void setAppSecret(String AppSecret) {
            this.AppSecret = AppSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }

        public String getReferer() {
            return Referer;
        }

        public void setReferer(String referer) {
            Referer = referer;
        }
    }
}
