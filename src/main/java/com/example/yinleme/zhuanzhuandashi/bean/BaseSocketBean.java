package com.example.yinleme.zhuanzhuandashi.bean;

import com.norritro.xixijinrong.bean.kt.BaseBeanKT;

/**
 * The common answer of the app's server: {"code":1,"msg":"..."}; code 1 means success. The fields
 * and their defaults (code -1, msg "服务异常!") come from BaseBeanKT, so an error fallback that
 * answers a new bean shows that message.
 */
public class BaseSocketBean extends BaseBeanKT {
}
