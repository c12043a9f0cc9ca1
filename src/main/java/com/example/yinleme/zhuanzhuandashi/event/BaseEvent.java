package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:所有界面共用的事件
 */
public class BaseEvent {
}
