package com.example.yinleme.zhuanzhuandashi.event;

/**
 * 功能:sip协议
 */
public class SipAgreementEvent {
}
