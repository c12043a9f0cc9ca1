package com.example.yinleme.zhuanzhuandashi.bean;

/**
 * One option of a tool screen's option grid: its label, the value sent for it, and whether it is
 * the chosen one.
 */
public class GuGeTypeBean {

    String name;
    String code;
    public boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
