package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:PDF合并
 */
public class PdfMergeEvent {
}
