package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:文档格式增加
 */
public class FilesEvent {
}
