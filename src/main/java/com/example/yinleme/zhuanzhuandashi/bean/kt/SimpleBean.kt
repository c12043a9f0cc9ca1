/*
 * Groups an ImageItem pairing a show flag with an Int img value.
 */
package com.example.yinleme.zhuanzhuandashi.bean.kt

class SimpleBean {
    data class ImageItem(
        var show:Boolean,
        var img:Int
    )
}
