package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:反馈 评论
 */
public class FeedBackEvent {
}
