package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:企业数据一 登录
 */
public class EnterpriseData1Event {
}
