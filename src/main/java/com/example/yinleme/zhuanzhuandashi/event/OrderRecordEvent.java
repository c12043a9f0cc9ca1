package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:订单记录界面事件 (pay: 支付完成关闭)
 */
public class OrderRecordEvent {
    private String type;

    public OrderRecordEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
