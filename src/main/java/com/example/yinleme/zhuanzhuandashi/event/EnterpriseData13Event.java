package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:企业数据13网站登录或者扫二维码登录
 */
public class EnterpriseData13Event {
}
