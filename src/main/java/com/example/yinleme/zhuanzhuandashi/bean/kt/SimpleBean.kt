package com.example.yinleme.zhuanzhuandashi.bean.kt

class SimpleBean {
    data class SimpleBean_2(
        var show:Boolean,
        var img:Int
    )
}
