package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:企业数据12网站下单或扫二维码下单
 */
public class EnterpriseData12Event {
}
