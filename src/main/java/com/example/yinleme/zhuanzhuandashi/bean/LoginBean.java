package com.example.yinleme.zhuanzhuandashi.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the phone and third-party sign-in: data.userinfo carries the token and user id.
 */
public class LoginBean extends BaseSocketBean {

    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("userinfo")
        UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    public static class UserInfo {

        String token;
        String user_id;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
