package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * A follow-up record list, read by FollowUpRecordAdapter.
 */
public class FollowUpRecordBean {

    public static class DataBean {

        public static class ListBean {

            String time;

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
