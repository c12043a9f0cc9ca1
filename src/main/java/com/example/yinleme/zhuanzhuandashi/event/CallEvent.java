package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:电话接通监听
 */
public class CallEvent {
}
